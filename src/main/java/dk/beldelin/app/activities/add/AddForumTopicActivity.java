/*
 * Lets the user create or edit a forum topic, either a plain topic or one that belongs to a group.
 * onCreate reads the group flag and then asks the server for the topic's add/edit data. When that
 * data arrives, createScreenForMode builds the form fields from it. Each tagged field writes its
 * edits back into the loaded topic through onDataFieldEdited, so submit sends that topic object as
 * edited. Successful saves open the topic's detail screen, and successful deletes return to the
 * stream.
 */
package dk.beldelin.app.activities.add;

import android.content.Intent;
import android.os.Bundle;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.vip.ForumVipActivity;
import dk.beldelin.app.model.dto.addedit.AddEditForumTopic;
import dk.beldelin.app.model.dto.addedit.EditForumTopic;
import dk.beldelin.app.model.dto.addedit.ImageType;
import dk.beldelin.app.model.local.addedit.CategoryDataField;
import dk.beldelin.app.model.local.addedit.DataField;
import dk.beldelin.app.model.local.addedit.PictureDataField;
import dk.beldelin.app.model.local.addedit.StringDataField;
import dk.beldelin.app.model.local.ui.ContentMode;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.add.GetAddEditForumTopicRequest;
import dk.beldelin.app.net.requests.add.PostEditForumTopicRequest;
import dk.beldelin.app.net.requests.delete.PostDeleteForumTopicRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.util.ArrayList;

public class AddForumTopicActivity extends AddActivity {

    /**
     * Holds the loaded add/edit data and stays null until getListener receives it.
     * createScreenForMode, onDataFieldEdited and submit all dereference it, so they need the load
     * to have finished first.
     */
    public AddEditForumTopic mAddEditForumTopic;
    /**
     * True when the topic is a group topic, taken either from the IsGroup extra or from the loaded
     * topic. It picks the title and decides whether the form shows a group selector or a category
     * selector.
     */
    public boolean mIsGroup;

    @Override
    public String getTheTitle() {
        // Four combinations map to four titles. For example, a group topic in Edit mode gets the
        // group-edit title, and a plain topic in Create mode falls through to the plain add title.
        if (mIsGroup && mMode == ContentMode.Edit) {
            return getString(R.string.title_activity_forumgrouptopic_edit);

        } else if (mIsGroup) {
            return getString(R.string.title_activity_forumgrouptopic_add);

        } else if (mMode == ContentMode.Edit) {
            return getString(R.string.title_activity_forumtopic_edit);
        }

        return getString(R.string.title_activity_forumtopic_add);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate, so mIsGroup is already set while the base
        // class's onCreate runs.
        Intent intent = getIntent();
        mIsGroup = intent.getBooleanExtra("IsGroup", false);

        super.onCreate(savedInstanceState);
        // The load is issued only after super.onCreate has run, because the request uses mSiteId
        // and mItemId. The screen stays without fields until getListener is called.
        new GetAddEditForumTopicRequest(getAccount(mSiteId), mSiteId, mItemId).execute(getListener);
    }

    public BeldelinNetTaskDelegate<AddEditForumTopic> getListener = new BeldelinNetTaskDelegate<AddEditForumTopic>() {
        public void onRequestFinished(BeldelinRequest request, AddEditForumTopic addEditForumTopic) {
            mAddEditForumTopic = addEditForumTopic;

            // A true value from the extra is never reset here, even when the loaded topic's
            // groupId is 0.
            if (!mIsGroup) {
                // Not opened as a group topic, so derive it from the loaded topic.
                mIsGroup = mAddEditForumTopic.forumTopic.groupId != 0;
            }

            // The fields are built only here, once both the data and the final group flag are
            // known.
            createScreenForMode(mMode);
        }

        public void onRequestFailed(BeldelinRequest request, Exception ex) {
            handleApiException(ex);
        }
    };

    protected void createScreenForMode(ContentMode mode) {
        ArrayList<DataField> dataFieldList = new ArrayList<DataField>();

        // Field sets by case. Creating a plain topic gives picture, category, subject and body.
        // Creating a group topic gives picture, group, subject and body. Editing either kind gives
        // only subject and body, plus category for a plain topic.
        if (mMode == ContentMode.Create) {
            // Tag -1 matches no case in onDataFieldEdited, so changes to this field are not copied
            // into the topic there.
            dataFieldList.add(new PictureDataField(
                    "Billede",
                    -1,
                    false,
                    new ArrayList<>(),
                    0,
                    1,
                    new ImageType(4),
                    mAddEditForumTopic.forumTopic.id,
                    mSiteId));
        }

        // The group selector uses tag 4, whose case in onDataFieldEdited writes the chosen id into
        // forumTopic.groupId.
        if (mIsGroup && mMode == ContentMode.Create) {
            dataFieldList.add(
                    new CategoryDataField(
                            "Gruppe",
                            4,
                            true,
                            mSiteId,
                            mAddEditForumTopic.groups,
                            mAddEditForumTopic.forumTopic.groupId));
        }

        if (!mIsGroup) {
            dataFieldList.add(
                    new CategoryDataField("Kategori",
                            3,
                            true,
                            mSiteId,
                            mAddEditForumTopic.categories,
                            mAddEditForumTopic.forumTopic.categoryId));
        }

        // Tags 1 and 2 must stay in step with the subject and body cases in onDataFieldEdited.
        dataFieldList.add(new StringDataField(
                "Emne",
                1,
                true,
                mAddEditForumTopic.forumTopic.subject,
                mSiteId,
                false));

        dataFieldList.add(new StringDataField(
                "Indlæg",
                2,
                true,
                mAddEditForumTopic.forumTopic.body,
                mSiteId,
                true));

        setDataFields(dataFieldList);
    }

    @Override
    public void onDataFieldEdited(DataField dataField) {
        // Each case casts to the field type built for that tag, so a tag reused on another field
        // type would throw ClassCastException. Tags with no case, such as -1, are ignored.
        switch (dataField.tag) {
            case 1: { // Subject
                mAddEditForumTopic.forumTopic.subject = ((StringDataField)dataField).value;
                break;
            }
            case 2: { // Body
                mAddEditForumTopic.forumTopic.body = ((StringDataField)dataField).value;
                break;
            }
            case 3: { // Category
                mAddEditForumTopic.forumTopic.categoryId = ((CategoryDataField)dataField).getCategoryId();
                break;
            }
            case 4: { // Group
                mAddEditForumTopic.forumTopic.groupId = ((CategoryDataField)dataField).getCategoryId();
                break;
            }
        }
    }

    @Override
    public void onRequestDelete() {
        // The delete targets mItemId, the id this screen was opened with, not forumTopic.id.
        new PostDeleteForumTopicRequest(getAccount(mSiteId), mSiteId, mItemId)
                .execute(postDeleteForumTopicRequestDelegate);
    }

    @Override
    public void submit() {
        // The same request serves both create and edit. It sends the topic object that
        // onDataFieldEdited has been updating in place.
        new PostEditForumTopicRequest(getAccount(mSiteId), mSiteId, mAddEditForumTopic.forumTopic)
                .execute(postListener);
    }

    public BeldelinNetTaskDelegate<EditForumTopic> postListener = new BeldelinNetTaskDelegate<EditForumTopic>() {
        @Override
        public void onRequestFinished(BeldelinRequest request, EditForumTopic result) {
            // The creation event is logged only in Create mode. A result groupId above 0 is logged
            // as a group topic; 0 or below is logged as a plain topic.
            if (mMode == ContentMode.Create) {
                if (result.groupId > 0) {
                    trackEvent("Oprettet content", "GruppeForumEmne", "");
                } else {
                    trackEvent("Oprettet content", "ForumEmne", "");
                }
            }
            // The detail screen gets the id from the server's result, so a newly created topic
            // opens under its new id. forceFinish then ends this form.
            Intent intent = new Intent(AddForumTopicActivity.this, ForumVipActivity.class);
            intent.putExtra("SiteId", mSiteId);
            intent.putExtra("ItemId", result.id);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_transition_slideup, R.anim.activity_transition_donothing);
            forceFinish();
        }

        @Override
        public void onRequestFailed(BeldelinRequest request, Exception ex) {
            handleApiException(ex);
        }
    };

    public BeldelinNetTaskDelegate<String> postDeleteForumTopicRequestDelegate = new BeldelinNetTaskDelegate<String>() {
        @Override
        public void onRequestFinished(BeldelinRequest request, String result) {
            // Once deleted, the topic has no detail screen left to show, so the user goes back to
            // the stream.
            goToStream();
        }

        @Override
        public void onRequestFailed(BeldelinRequest request, Exception e) {
            handleApiException(e);
        }
    };

    @Override
    public String getSubmitConfirmationMessage() {
        return "Opret emne?";
    }
}
