/*
 * Groups the data for adding or editing a classified: the EditClassified itself, its UploadPicture
 * list with the allowed maximum, and the category and sales-type category lists.
 */
package dk.beldelin.app.model.dto.addedit;

import dk.beldelin.app.model.dto.common.Category;

import java.util.List;

@SuppressWarnings({"CanBeFinal", "AssignmentToCollectionOrArrayFieldFromParameter"})
public class AddEditClassified {
    public List<UploadPicture> pictures;
    public List<Category> salesTypesCategories;
    public int maxAllowedPictures;
    public EditClassified classified;
    public List<Category> categories;


    public AddEditClassified(List<UploadPicture> pictures, List<Category> salesTypesCategories,
                             int maxAllowedPictures, EditClassified classified, List<Category> categories) {
        // Lists are stored by reference, so later changes by the caller show through.
        this.pictures = pictures;
        this.salesTypesCategories = salesTypesCategories;
        this.maxAllowedPictures = maxAllowedPictures;
        this.classified = classified;
        this.categories = categories;
    }
}
