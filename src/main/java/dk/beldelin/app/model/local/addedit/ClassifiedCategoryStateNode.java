/*
 * Represents a chosen path through a category tree as a linked chain, with one node per level.
 * Each node holds that level's choices and its chosen category, and last() follows next down to
 * the deepest node.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.model.dto.addedit.ClassifiedField;
import dk.beldelin.app.model.dto.common.Category;

import java.util.List;

public class ClassifiedCategoryStateNode {
    public List<Category> categories;
    public Category selectedCategory;
    public List<ClassifiedField> fields;
    public ClassifiedCategoryStateNode next;

    // Builds the chain of selected categories leading down to categoryId
    public ClassifiedCategoryStateNode(int categoryId, List<Category> categories) {
        this.categories = categories;

        // Searches depth first. A direct match ends the chain at this node. Otherwise a node is
        // built for the subcategories, and if it found the id, this category becomes the ancestor
        // on the path. For ids 1 > 2 > 3 and categoryId 3, the chain selects 1, then 2, then 3. If
        // the id is absent, selectedCategory and next stay null.
        for (Category category : categories) {
            if (category.id == categoryId) {
                this.selectedCategory = category;
                break;
            } else {
                ClassifiedCategoryStateNode nextState = new ClassifiedCategoryStateNode(categoryId, category.subCategories);
                if (nextState.selectedCategory != null) {
                    this.selectedCategory = category;
                    this.next = nextState;
                    break;
                }
            }
        }
    }

    public ClassifiedCategoryStateNode(Category selectedCategory, List<Category> categories) {
        this.selectedCategory = selectedCategory;
        this.categories = categories;
    }

    public ClassifiedCategoryStateNode last() {
        ClassifiedCategoryStateNode last = this;

        while (true) {
            if (last.next == null) {
                return last;
            } else {
                last = last.next;
            }
        }
    }
}
