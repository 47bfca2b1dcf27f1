/*
 * Groups a gallery being added or edited with its pictures, the picture limit, and two lists typed
 * as Make: makes and dataTypesYearsMiscList.
 */
package dk.beldelin.app.model.dto.addedit;

import java.util.List;

@SuppressWarnings({"CanBeFinal", "AssignmentToCollectionOrArrayFieldFromParameter"})
public class AddEditGallery {
    public List<UploadPicture> pictures;
    public int maxAllowedPictures;
    public List<Make> dataTypesYearsMiscList;
    public List<Make> makes;
    public EditGallery gallery;


    public AddEditGallery(List<UploadPicture> pictures, int maxAllowedPictures,
                          List<Make> dataTypesYearsMiscList,
                          List<Make> makes, EditGallery gallery) {
        // Fields take the arguments as given, with no copying or checks.
        this.pictures = pictures;
        this.maxAllowedPictures = maxAllowedPictures;
        this.dataTypesYearsMiscList = dataTypesYearsMiscList;
        this.makes = makes;
        this.gallery = gallery;
    }
}
