/*
 * Lets the user create or edit a gallery, which holds pictures plus a set of descriptive fields.
 * onCreate asks ApiController for the gallery's add/edit data. The callback then builds the form:
 * three fields appear every time, and further text fields appear only where the site's settings
 * turn them on. Field labels come from mSiteSetting. Each field carries a numeric tag, and
 * onDataFieldEdited uses that tag to copy edits into the loaded gallery object. submit then sends
 * that gallery together with the picture list, and a successful save opens the gallery's detail
 * screen.
 */
package dk.beldelin.app.activities.add;

import android.content.Intent;
import android.os.Bundle;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.vip.GalleryVipActivity;
import dk.beldelin.app.controllers.ApiController;
import dk.beldelin.app.model.dto.addedit.AddEditGallery;
import dk.beldelin.app.model.dto.addedit.EditGallery;
import dk.beldelin.app.model.dto.addedit.ImageType;
import dk.beldelin.app.model.local.addedit.DataField;
import dk.beldelin.app.model.local.addedit.DropdownDataField;
import dk.beldelin.app.model.local.addedit.PictureDataField;
import dk.beldelin.app.model.local.addedit.StringDataField;
import dk.beldelin.app.model.local.ui.ContentMode;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.add.PostEditGalleryRequest;
import dk.beldelin.app.net.requests.delete.PostDeleteGalleryRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.util.ArrayList;

public class AddGalleryActivity extends AddActivity {

    /**
     * Stays null until getAddEditGalleryRequestDelegate receives the data. onDataFieldEdited and
     * submit dereference it, so they rely on the load having completed.
     */
    public AddEditGallery mAddEditGallery;

    @Override
    public String getTheTitle() {
        if (mMode == ContentMode.Edit) {
            return getString(R.string.title_activity_gallery_edit);
        }

        return getString(R.string.title_activity_gallery_add);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The load goes through the ApiController singleton rather than a request object built
        // here. It runs after super.onCreate, because it uses mSiteId and mItemId.
        ApiController.getInstance().getAddEditGallery(getAccount(mSiteId), mItemId, mSiteId, getAddEditGalleryRequestDelegate);
    }

    public BeldelinNetTaskDelegate<AddEditGallery> getAddEditGalleryRequestDelegate = new BeldelinNetTaskDelegate<AddEditGallery>() {

        @Override
        public void onRequestFinished(BeldelinRequest request, AddEditGallery addEditGallery) {
            // The DTO is stored before any field is built, because the fields read their initial
            // values from it and later edits are written back into it.
            mAddEditGallery = addEditGallery;

            // Fields are added in display order. The picture field comes first with tag 13, which
            // no case in onDataFieldEdited handles, so that handler never copies picture changes.
            // Its list is mAddEditGallery.pictures, the same reference that submit later sends.
            ArrayList<DataField> dataFieldList = new ArrayList<DataField>();

            // Pictures
            dataFieldList.add(new PictureDataField(
                    "Billeder",
                    13,
                    true,
                    mAddEditGallery.pictures,
                    5,
                    mAddEditGallery.maxAllowedPictures,
                    new ImageType(1),
                    mAddEditGallery.gallery.id,
                    mSiteId));

            // The make dropdown uses tag 0. Its options are the loaded makes converted to strings,
            // and it preselects gallery.make.
            dataFieldList.add(
                    new DropdownDataField(
                            mSiteSetting.fieldMake,
                            0,
                            true,
                            mSiteId,
                            convertMakesToStringArray(mAddEditGallery.makes),
                            mAddEditGallery.gallery.make));

            // The model is free text with tag 1 and is always shown, unlike the optional fields
            // below.
            dataFieldList.add(
                    new StringDataField(
                            mSiteSetting.fieldModel,
                            1,
                            true,
                            mAddEditGallery.gallery.model,
                            mSiteId,
                            false));

            // The year dropdown uses tag 2. It builds its options from dataTypesYearsMiscList
            // through the same conversion helper used for makes, and it preselects gallery.year.
            dataFieldList.add(new DropdownDataField(
                    mSiteSetting.fieldYear,
                    2,
                    true,
                    mSiteId,
                    convertMakesToStringArray(mAddEditGallery.dataTypesYearsMiscList),
                    mAddEditGallery.gallery.year));

            // Each optional field is added only when its site-setting flag is on. For example, if
            // hasFieldEngine is false, no tag-3 field exists, case 3 never fires, and
            // gallery.engine keeps its loaded value, which submit still sends.
            if (mSiteSetting.hasFieldEngine) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldEngine,
                        3,
                        false,
                        mAddEditGallery.gallery.engine,
                        mSiteId,
                        true));
            }

            // Tags 3 through 12 run in the same order as the flags are checked. Each tag must
            // match its case in onDataFieldEdited.
            if (mSiteSetting.hasFieldHorsepower) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldHorsePower,
                        4,
                        false,
                        mAddEditGallery.gallery.horsePower,
                        mSiteId,
                        true));
            }

            if (mSiteSetting.hasFieldRims) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldRims,
                        5,
                        false,
                         mAddEditGallery.gallery.rims,
                         mSiteId,
                         true));
            }

            if (mSiteSetting.hasFieldTyres) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldTyres,
                        6,
                        false,
                         mAddEditGallery.gallery.tyres,
                         mSiteId,
                         true));
            }

            if (mSiteSetting.hasFieldUnderCarriage) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldUnderCarriage,
                        7,
                        false,
                         mAddEditGallery.gallery.underCarriage,
                         mSiteId,
                         true));
            }

            if (mSiteSetting.hasFieldStereo) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldStereo,
                        8,
                        false,
                         mAddEditGallery.gallery.stereo,
                         mSiteId,
                         true));
            }

            if (mSiteSetting.hasFieldStyling) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldStyling,
                        9,
                        false,
                         mAddEditGallery.gallery.styling,
                         mSiteId,
                         true));
            }

            if (mSiteSetting.hasFieldInterior) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldInterior,
                        10,
                        false,
                        mAddEditGallery.gallery.interior,
                        mSiteId,
                        true));
            }

            if (mSiteSetting.hasFieldExtra) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldExtra,
                        11,
                        false,
                        mAddEditGallery.gallery.extra,
                        mSiteId,
                        true));
            }


            // The notes field uses tag 12, the highest tag handled by onDataFieldEdited.
            if (mSiteSetting.hasFieldNotes) {
                dataFieldList.add(new StringDataField(
                        mSiteSetting.fieldNotes,
                        12,
                        false,
                        mAddEditGallery.gallery.notes,
                        mSiteId,
                        true));
            }

            // The whole list is handed over in one call, so the form appears only after every
            // conditional field has been decided.
            setDataFields(dataFieldList);
        }

        @Override
        public void onRequestFailed(BeldelinRequest request, Exception ex) {
            handleApiException(ex);
        }
    };

    /**
     * Called when the user edits a data field.
     * <p/>
     * When the data in a data field has been modified/edited this method will be called.
     *
     * @param dataField The field which was just edited.
     */
    @Override
    public void onDataFieldEdited(DataField dataField) {
        // Make and year are read as DropdownDataField, and all other handled tags as
        // StringDataField. A tag paired with the wrong field type would throw ClassCastException.
        // Tag 13, the picture field, and any unknown tag fall through without changing anything.
        switch (dataField.tag) {
            case 0: { // Make
                mAddEditGallery.gallery.make = ((DropdownDataField)dataField).value;
                break;
            }
            case 1: { // Model
                mAddEditGallery.gallery.model = ((StringDataField)dataField).value;
                break;
            }
            case 2: { // Year
                mAddEditGallery.gallery.year = ((DropdownDataField)dataField).value;
                break;
            }
            case 3: { // Engine
                mAddEditGallery.gallery.engine = ((StringDataField)dataField).value;
                break;
            }
            case 4: { // Horse power
                mAddEditGallery.gallery.horsePower = ((StringDataField)dataField).value;
                break;
            }
            case 5: { // Rims
                mAddEditGallery.gallery.rims = ((StringDataField)dataField).value;
                break;
            }
            case 6: { // Tyres
                mAddEditGallery.gallery.tyres = ((StringDataField)dataField).value;
                break;
            }
            case 7: { // Under carriage
                mAddEditGallery.gallery.underCarriage = ((StringDataField)dataField).value;
                break;
            }
            case 8: { // Stereo
                mAddEditGallery.gallery.stereo = ((StringDataField)dataField).value;
                break;
            }
            case 9: { // Styling
                mAddEditGallery.gallery.styling = ((StringDataField)dataField).value;
                break;
            }
            case 10: { // Interior
                mAddEditGallery.gallery.interior = ((StringDataField)dataField).value;
                break;
            }
            case 11: { // Extra
                mAddEditGallery.gallery.extra = ((StringDataField)dataField).value;
                break;
            }
            case 12: { // Notes
                mAddEditGallery.gallery.notes = ((StringDataField)dataField).value;
                break;
            }
        }
    }

    /**
     * Called when the user requests delete of the item.
     */
    @Override
    public void onRequestDelete() {
        // The delete targets mItemId, the id this screen was opened with, not gallery.id.
        new PostDeleteGalleryRequest(getAccount(mSiteId), mSiteId, mItemId)
                .execute(postDeleteGalleryRequestDelegate);
    }

    public BeldelinNetTaskDelegate<String> postDeleteGalleryRequestDelegate = new BeldelinNetTaskDelegate<String>() {
        @Override
        public void onRequestFinished(BeldelinRequest request, String result) {
            goToStream();
        }

        @Override
        public void onRequestFailed(BeldelinRequest request, Exception e) {
            handleApiException(e);
        }
    };

    /**
     * Called when the user submits/posts/sends the changes made to a content item.
     */
    @Override
    public void submit() {
        // Create and edit share one request. It sends the gallery as edited through
        // onDataFieldEdited, along with the picture list given to the picture field.
        new PostEditGalleryRequest(getAccount(mSiteId), mSiteId, mAddEditGallery.gallery, mAddEditGallery.pictures)
                .execute(postEditGalleryRequestDelegate);
    }

    public BeldelinNetTaskDelegate<EditGallery> postEditGalleryRequestDelegate = new BeldelinNetTaskDelegate<EditGallery>() {
        @Override
        public void onRequestFinished(BeldelinRequest request, EditGallery editGallery) {
            // Only a create is logged as an analytics event; a successful edit just navigates.
            if (mMode == ContentMode.Create) {
                trackEvent("Oprettet content", "Galleri", "");
            }
            // The detail screen opens with the id from the server's result, which gives a new
            // gallery its assigned id. The form is then closed with forceFinish.
            Intent intent = new Intent(AddGalleryActivity.this, GalleryVipActivity.class);
            intent.putExtra("SiteId", mSiteId);
            intent.putExtra("ItemId", editGallery.id);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_transition_slideup, R.anim.activity_transition_donothing);
            forceFinish();
        }

        @Override
        public void onRequestFailed(BeldelinRequest request, Exception ex) {
            handleApiException(ex);
        }
    };

    /**
     * Message asking the user to confirm the submit.
     * @return Returns the confirmation message.
     */
    @Override
    public String getSubmitConfirmationMessage() {
        // The same text is returned in both Create and Edit mode.
        return "Opret galleri?";
    }
}
