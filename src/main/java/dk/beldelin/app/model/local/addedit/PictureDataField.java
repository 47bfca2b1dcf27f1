/*
 * A picture upload field in the add/edit form: it holds a list of UploadPicture objects with
 * minCount and maxCount bounds, plus an image type and a parent id. The validity check, the error
 * text and the state text all first look at each picture's isProcessing flag. While any picture is
 * still uploading, the field is invalid and its description starts with the uploading prefix.
 * hasValue only asks whether the list is non-empty and ignores the count bounds.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.model.dto.addedit.ImageType;
import dk.beldelin.app.model.dto.addedit.UploadPicture;

import java.util.List;

public class PictureDataField extends DataField {

    public List<UploadPicture> pictures;
    public int minCount;
    public int maxCount;
    public ImageType imageType;
    public int parentId;

    public PictureDataField(String displayName, int pictureFieldId, boolean isRequired,
                            List<UploadPicture> pictures, int minCount, int maxCount,
                            ImageType imageType, int parentId, int siteId) {

        super(displayName, pictureFieldId, isRequired, siteId);

        this.pictures = pictures;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.imageType = imageType;
        this.parentId = parentId;
    }

    /**
     * Searches the list in order and returns the first picture whose pictureId equals picId, or
     * null if none matches or the list is empty.
     */
    public UploadPicture get(int picId) {

        for (int i = 0; i < pictures.size(); i++) {

            UploadPicture up = pictures.get(i);

            if (picId == up.pictureId) {
                return up;
            }
        }
        return null;
    }

    @Override
    public String getStateDescription() {

        // any pic uploading?

        boolean isUploading = false;

        // The loop breaks at the first processing picture, so isUploading ends up true only if
        // some picture is processing.
        for (int i = 0; i < pictures.size(); i++) {

            isUploading = pictures.get(i).isProcessing;

            if (isUploading) {
                break;
            }
        }

        String uploading = isUploading ? "Uploader - " : "";

        String s = String.format("(min %d - max %d)", minCount, maxCount);

        // For example, two finished pictures with minCount 1 and maxCount 5 give "2 af (min 1 -
        // max 5)".
        return String.format("%s%d af %s", uploading, pictures.size(), s);
    }

    @Override
    public String getValidationErrorMessage() {

        for (UploadPicture up : pictures) {

            if (up.isProcessing) {
                return String.format("Vent venligst på at billederne bliver færdige med at uploade.");
            }
        }

        // A required field below minCount gets the minimum message; every other case falls through
        // to the maximum message.
        if (isRequired) {

            if (pictures.size() < minCount) {
                return String.format("Du skal uploade minimum %d billeder", minCount);
            }
        }

        return String.format("Du har uploadet for mange billeder. %d er maks", maxCount);
    }

    @Override
    public boolean hasValue() {
        return pictures.size() > 0;
    }

    @Override
    public boolean isValid() {

        int n = pictures.size();

        // no pics uploading

        for (UploadPicture up : pictures) {

            if (up.isProcessing) {
                return false;
            }
        }

        // Example: with required, minCount 2 and maxCount 4, one picture gives false and three
        // give true.
        if (! isRequired) {
            return n <= maxCount; // isValid is true if n <= maxCount
        } else {
            return (n >= minCount && n <= maxCount); // isValid is true if minCount <= n <= maxCount
        }
    }
}
