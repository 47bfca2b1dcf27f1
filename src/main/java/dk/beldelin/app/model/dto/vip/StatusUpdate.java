/*
 * Plain holder for a status update: id, creation time, text, author, comments and picture path.
 * All of them are passed in already built, and the comment list is kept as the caller's own
 * reference.
 */
package dk.beldelin.app.model.dto.vip;

import java.util.List;

public class StatusUpdate {
    public int id;
    public long created;
    public String text;
    public User user;
    public List<Comment> comments;
    public String picturePath;

    public StatusUpdate(int id, int userId, long created, boolean active, boolean hasPicture, String text, User user, List<Comment> comments, String picturePath) {
        this.id = id;
        this.created = created;
        this.text = text;
        this.user = user;
        this.comments = comments;
        this.picturePath = picturePath;
    }
}
