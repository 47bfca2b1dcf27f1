/*
 * Plain holder for a photo album: its pictures and comments, owner, creation time, headline,
 * description and view count. All parts are passed in already built, and the lists are stored as
 * the same references the caller passed.
 */
package dk.beldelin.app.model.dto.vip;

import java.util.List;

public class PhotoAlbum {
    public int id;
    public List<Picture> pictures;
    public List<Comment> comments;
    public User owner;
    public long createdDate;
    public String headline;
    public String description;
    public int shownCount;

    public PhotoAlbum(int id, List<Picture> pictures, List<Comment> comments, User owner, long createdDate, String headline, String description, int shownCount, int categoryId) {
        this.id = id;
        this.pictures = pictures;
        this.comments = comments;
        this.owner = owner;
        this.createdDate = createdDate;
        this.headline = headline;
        this.description = description;
        this.shownCount = shownCount;
    }
}
