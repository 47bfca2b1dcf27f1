/*
 * Groups a photo album being added or edited with its UploadPicture list and the maximum number of
 * pictures allowed; the constructor stores each argument unchanged.
 */
package dk.beldelin.app.model.dto.addedit;

import java.util.List;

@SuppressWarnings({"CanBeFinal", "AssignmentToCollectionOrArrayFieldFromParameter"})
public class AddEditPhotoAlbum {
    public EditPhotoAlbum photoAlbum;
    public List<UploadPicture> pictures;
    public int maxAllowedPictures;


    public AddEditPhotoAlbum(EditPhotoAlbum photoAlbum, List<UploadPicture> pictures, int maxAllowedPictures) {
        this.photoAlbum = photoAlbum;
        this.pictures = pictures;
        this.maxAllowedPictures = maxAllowedPictures;
    }
}
