/*
 * A form field for choosing a category, with the selection held in a ClassifiedCategoryStateNode.
 * One constructor builds that node from a category list and an id; the other takes a prepared node
 * and a lock flag. Every other method reads state.selectedCategory, so state must not be null.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.model.dto.common.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDataField extends DataField {

    public ClassifiedCategoryStateNode state;
    public boolean locked;

    /**
     * locked stays false here, so a field built this way is always enabled.
     */
    public CategoryDataField(String title, int tag, boolean isRequired, int siteId, List<Category> categoryTree, int categoryId) {
        super(title, tag, isRequired, siteId);

        // Skip categories without a positive id
        List<Category> filteredCategories = new ArrayList<>();
        for (Category category : categoryTree) {
            if (category.id > 0) {
                filteredCategories.add(category);
            }
        }

        // Find selected category
        Category selectedCategory = null;
        // Only the filtered top-level list is searched, and the node gets no next link. An id that
        // exists only as a subcategory leaves nothing selected, and an id of 0 or below never
        // matches because those categories were removed.
        for (Category category : filteredCategories) {
            if (category.id == categoryId) {
                selectedCategory = category;
                break;
            }
        }

        this.state = new ClassifiedCategoryStateNode(selectedCategory, filteredCategories);
    }

    public CategoryDataField(String title, int tag, boolean isRequired, int siteId, ClassifiedCategoryStateNode state, boolean locked) {
        super(title, tag, isRequired, siteId);
        this.state = state;
        this.locked = locked;
    }

    /**
     * Returns 0 when nothing is selected, so 0 stands for no category.
     */
    public int getCategoryId() {
        int categoryId = 0;
        if (state.selectedCategory != null) {
            categoryId = state.selectedCategory.id;
        }
        return categoryId;
    }

    @Override
    public String getStateDescription() {
        String name = "";
        if (state.selectedCategory != null) {
            name = state.selectedCategory.name;
        }
        return name;
    }

    @Override
    public boolean isValid() {
        return !isRequired || state.selectedCategory != null;
    }

    @Override
    public String getValidationErrorMessage() {
        return String.format("%s skal v\u00e6lges!", title);
    }

    @Override
    public boolean hasValue() {
        return state.selectedCategory != null;
    }

    @Override
    public boolean isEnabled() {
        return !locked;
    }

    @Override
    public String getDisabledMessage() {
        return "";
    }
}
