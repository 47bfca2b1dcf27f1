/*
 * Holds one video's headline, description, creation time, owner, view count, comment list and
 * encoded flag. The constructor puts these into public fields as passed, with no checks and no
 * copying of the comment list.
 */
package dk.beldelin.app.model.dto.vip;

import java.util.List;

public class Video {

    public int id;
    public String headline;
    public String description;
    public long createdDate;
    public User owner;
    public int shownCount;
    public List<Comment> comments;
    public boolean encoded;

    public Video(int id, boolean hdAvailable, String headline, String description, long createdDate, User owner, int shownCount, List<Comment> comments, int categoryId, boolean encoded) {
        this.id = id;
        this.headline = headline;
        this.description = description;
        this.createdDate = createdDate;
        this.owner = owner;
        this.shownCount = shownCount;
        this.comments = comments;
        this.encoded = encoded;
    }
}
