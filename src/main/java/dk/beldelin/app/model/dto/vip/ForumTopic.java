/*
 * Plain holder for a forum topic: subject, body, owner, comments, picture path, view count and
 * read-only flag. Its constructor receives Comment and User objects that are already built and
 * stores the references as given, so the comment list is shared with the caller.
 */
package dk.beldelin.app.model.dto.vip;

import dk.beldelin.app.model.dto.common.Like;

import java.util.List;

public class ForumTopic {
    public int id;
    public String subject;
    public String body;
    public List<Comment> comments;
    public User owner;
    public boolean alreadyLiked;
    public long createdDate;
    public String picturePath;
    public int shownCount;
    public boolean readOnly;

    public ForumTopic(int id, String subject, String body, List<Comment> comments, User owner, List<Like> likes, boolean alreadyLiked, long createdDate, int categoryId, String picturePath, int shownCount, boolean readOnly) {
        this.id = id;
        this.subject = subject;
        this.body = body;
        this.comments = comments;
        this.owner = owner;
        this.alreadyLiked = alreadyLiked;
        this.createdDate = createdDate;
        this.picturePath = picturePath;
        this.shownCount = shownCount;
        this.readOnly = readOnly;
    }
}
