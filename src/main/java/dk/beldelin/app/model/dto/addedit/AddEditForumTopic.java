/*
 * Groups a forum topic being added or edited with the category and group lists that accompany it.
 */
package dk.beldelin.app.model.dto.addedit;

import dk.beldelin.app.model.dto.common.Category;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class AddEditForumTopic {
    public List<Category> categories;
    public EditForumTopic forumTopic;
    public List<Category> groups;

    public AddEditForumTopic(List<Category> categories, EditForumTopic forumTopic, List<Category> groups) {
        this.categories = categories;
        this.forumTopic = forumTopic;
        this.groups = groups;
    }

}
