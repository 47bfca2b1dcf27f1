/*
 * A single-video form field that counts as valid and as having a value only once videoUploadInfo
 * is set and isProcessing is false.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.model.dto.addedit.VideoUploadInfo;

public class VideoDataField extends DataField {

    public VideoUploadInfo videoUploadInfo;
    /**
     * Neither this nor videoUploadInfo is set by the constructor, so a new field starts invalid
     * until other code assigns them.
     */
    public boolean isProcessing;

    public VideoDataField(String displayName, int fieldId, boolean isRequired, int siteId) {
        super(displayName, fieldId, isRequired, siteId);
    }

    @Override
    public String getStateDescription() {

        String s = "";

        if (videoUploadInfo != null) {
            s = "Video uploaded";
        }
        return s;
    }

    @Override
    public String getValidationErrorMessage() {

        String s = "Du mangler at uploade en video";
        // The processing message takes priority over the missing-video message.
        if (isProcessing) {
            s = "Vent venlist på at din video uploades";
        }

        return s;
    }

    @Override
    public boolean hasValue() {
        return isValid();
    }

    @Override
    public boolean isValid() {
        return !isProcessing && videoUploadInfo != null;
    }

}
