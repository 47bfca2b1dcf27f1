/*
 * Holds the result of toggling a like: whether the item was already liked, its id, a count and a
 * list of Like entries. The count is a separate field that nothing here keeps in step with the
 * list's size.
 */
package dk.beldelin.app.model.dto.common;

import java.util.List;

public class ToggleLike {
    public boolean alreadyLiked;
    public List<Like> likes;
    public int itemId;
    public int likeCount;

    public ToggleLike(boolean alreadyLiked, List<Like> likes, int itemId, int likeCount) {
        this.alreadyLiked = alreadyLiked;
        this.likes = likes;
        this.itemId = itemId;
        this.likeCount = likeCount;
    }
}
