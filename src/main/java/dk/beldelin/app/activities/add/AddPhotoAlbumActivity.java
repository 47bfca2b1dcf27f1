/*
 * Lets the user create or edit a photo album. onCreate requests the album's add/edit data, and
 * getListener stores it and builds the form. The form has a picture field, a category chosen from
 * the site's album categories, a headline and a description. onDataFieldEdited copies headline,
 * description and category edits back into the loaded album by tag. submit sends that album and
 * its picture list. A successful save opens the album's detail screen, and a successful delete
 * returns to the stream.
 */
package dk.beldelin.app.activities.add;

import android.content.Intent;
import android.os.Bundle;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.vip.PhotoAlbumVipActivity;
import dk.beldelin.app.model.dto.addedit.AddEditPhotoAlbum;
import dk.beldelin.app.model.dto.addedit.EditPhotoAlbum;
import dk.beldelin.app.model.dto.addedit.ImageType;
import dk.beldelin.app.model.local.addedit.CategoryDataField;
import dk.beldelin.app.model.local.addedit.DataField;
import dk.beldelin.app.model.local.addedit.PictureDataField;
import dk.beldelin.app.model.local.addedit.StringDataField;
import dk.beldelin.app.model.local.ui.ContentMode;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.add.GetAddEditPhotoAlbumRequest;
import dk.beldelin.app.net.requests.add.PostEditPhotoAlbumRequest;
import dk.beldelin.app.net.requests.delete.PostDeletePhotoAlbumRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.util.ArrayList;

public class AddPhotoAlbumActivity extends AddActivity {

    /**
     * Stays null until getListener runs. createScreenForMode, onDataFieldEdited and submit all
     * dereference it.
     */
    public AddEditPhotoAlbum mAddEditPhotoAlbum;

    @Override
    public String getTheTitle() {
        if (mMode == ContentMode.Edit) {
            return getString(R.string.title_activity_photoalbum_edit);
        }

        return getString(R.string.title_activity_photoalbum_add);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request runs after super.onCreate, because it uses mSiteId and mItemId. The screen
        // stays without fields until the data arrives.
        new GetAddEditPhotoAlbumRequest(getAccount(mSiteId), mSiteId, mItemId).execute(getListener);
    }

    public BeldelinNetTaskDelegate<AddEditPhotoAlbum> getListener = new BeldelinNetTaskDelegate<AddEditPhotoAlbum>() {
        public void onRequestFinished(BeldelinRequest request, AddEditPhotoAlbum addEditPhotoAlbum) {
            mAddEditPhotoAlbum = addEditPhotoAlbum;
            // The form is built only after the DTO has been stored, because every field reads its
            // initial value from it.
            createScreenForMode(mMode);
        }

        public void onRequestFailed(BeldelinRequest request, Exception ex) {
            handleApiException(ex);
        }
    };

    protected void createScreenForMode(ContentMode mode) {
        // The field set is the same in both modes. The picture field comes first with tag -1,
        // which no case in onDataFieldEdited handles. Its list is mAddEditPhotoAlbum.pictures, the
        // same reference that submit later sends.
        ArrayList<DataField> dataFieldList = new ArrayList<DataField>();

        // Pictures
        dataFieldList.add(new PictureDataField(
                "Billeder",
                -1,
                true,
                mAddEditPhotoAlbum.pictures,
                1,
                mAddEditPhotoAlbum.maxAllowedPictures,
                new ImageType(2),
                mAddEditPhotoAlbum.photoAlbum.id,
                mSiteId));

        // The category options come from the site settings rather than from the loaded DTO. Tag 3
        // writes the chosen id into photoAlbum.categoryId.
        dataFieldList.add(new CategoryDataField(
                "Kategori",
                3,
                true,
                mSiteId,
                mSiteSetting.photoAlbumCategories,
                mAddEditPhotoAlbum.photoAlbum.categoryId));

        // Tags 1 and 2 must stay in step with the headline and description cases in
        // onDataFieldEdited.
        dataFieldList.add(new StringDataField(
                "Overskrift",
                1,
                true,
                mAddEditPhotoAlbum.photoAlbum.headline,
                mSiteId,
                false));

        dataFieldList.add(new StringDataField(
                "Beskrivelse",
                2,
                true,
                mAddEditPhotoAlbum.photoAlbum.description,
                mSiteId,
                true));

        setDataFields(dataFieldList);
    }

    @Override
    public void onDataFieldEdited(DataField dataField) {
        // Each case casts to the field type built for that tag. The picture field's tag -1, like
        // any other unlisted tag, changes nothing here.
        switch (dataField.tag) {
            case 1: { // Headline
                mAddEditPhotoAlbum.photoAlbum.headline = ((StringDataField)dataField).value;
                break;
            }
            case 2: { // Description
                mAddEditPhotoAlbum.photoAlbum.description = ((StringDataField)dataField).value;
                break;
            }
            case 3: { // Category
                mAddEditPhotoAlbum.photoAlbum.categoryId = ((CategoryDataField)dataField).getCategoryId();
                break;
            }
        }
    }

    @Override
    public void onRequestDelete() {
        // The delete targets mItemId, the id this screen was opened with, not photoAlbum.id.
        new PostDeletePhotoAlbumRequest(getAccount(mSiteId), mSiteId, mItemId)
                .execute(postDeletePhotoAlbumRequestDelegate);
    }

    @Override
    public void submit() {
        // The same request serves both create and edit. It sends the album object that has been
        // updated in place, together with the picture list.
        new PostEditPhotoAlbumRequest(
                getAccount(mSiteId),
                mSiteId,
                mAddEditPhotoAlbum.photoAlbum,
                mAddEditPhotoAlbum.pictures).execute(postListener);
    }

    public BeldelinNetTaskDelegate<EditPhotoAlbum> postListener = new BeldelinNetTaskDelegate<EditPhotoAlbum>() {
        @Override
        public void onRequestFinished(BeldelinRequest request, EditPhotoAlbum result) {
            // A creation event is logged only in Create mode. Afterwards the detail screen opens
            // with the server-returned id, and forceFinish closes the form.
            if (mMode == ContentMode.Create) {
                trackEvent("Oprettet content", "FotoAlbum", "");
            }
            Intent intent = new Intent(AddPhotoAlbumActivity.this, PhotoAlbumVipActivity.class);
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

    public BeldelinNetTaskDelegate<String> postDeletePhotoAlbumRequestDelegate = new BeldelinNetTaskDelegate<String>() {
        @Override
        public void onRequestFinished(BeldelinRequest request, String result) {
            goToStream();
        }

        @Override
        public void onRequestFailed(BeldelinRequest request, Exception e) {
            handleApiException(e);
        }
    };

    @Override
    public String getSubmitConfirmationMessage() {
        // The same text is returned whether the mode is Create or Edit.
        return "Opret fotoalbum?";
    }
}
