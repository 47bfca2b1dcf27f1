/*
 * Represents one comment, either parsed from JSON or created locally, together with a UI state
 * object (CommentStateInfo) that tracks its progress. MapFromJson and MapFromJsonArray build
 * comments from a server response. The four-argument constructor creates a local comment marked
 * Sending that carries an image Uri. update later copies server data into that same instance and
 * leaves its UI state as it is. setReady and isProcessing only change or read that UI state.
 */
package dk.beldelin.app.model.dto.vip;

import android.net.Uri;

import dk.beldelin.app.model.dto.common.Like;
import dk.beldelin.app.model.local.ui.CommentState;
import dk.beldelin.app.model.local.ui.CommentStateInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
    public int id;
    public int parentId;
    public String body;
    public long created;
    public User user;
    public List<Like> likes;
    public boolean alreadyLiked;
    public String pictureUrl;
    public int likeCount;
    public int replyNumber;

    /**
     * Default Normal state for comments built by the no-argument constructor, by the full
     * constructor or by MapFromJson; the other two constructors replace it.
     */
    public CommentStateInfo commentStateInfo = new CommentStateInfo(CommentState.Normal);

    public Comment() {
    }

    public static Comment MapFromJson(JSONObject json) throws JSONException {
        int id = json.getInt("Id");
        int parentId = json.getInt("ParentId");
        String body = json.getString("Body");
        long created = json.getLong("Created");
        User user = User.MapFromJson(json.getJSONObject("User"));
        List<Like> likes = Like.MapFromJsonArray(json.getJSONArray("Likes"));
        boolean alreadyLiked = json.getBoolean("AlreadyLiked");
        String pictureUrl = json.getString("PictureUrl");
        int likeCount = json.getInt("LikeCount");
        int replyNumber = json.getInt("ReplyNumber");
        return new Comment(id, parentId, body, created, user, likes, alreadyLiked, pictureUrl, likeCount, replyNumber);
    }

    /**
     * Converts each element in order; one malformed element aborts the whole list with a
     * JSONException. An empty array gives an empty list.
     */
    public static List<Comment> MapFromJsonArray(JSONArray json) throws JSONException {
        int count = json.length();
        List<Comment> comments = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            comments.add(MapFromJson(json.getJSONObject(i)));
        }
        return comments;
    }

    /**
     * Depends on the declaration order of the CommentState constants; reordering that enum changes
     * which states count as processing.
     */
    public boolean isProcessing() {
        // The states at ordinals 2 to 4 are the in-progress ones
        int ordinal = commentStateInfo.commentState.ordinal();
        return ordinal == 2 || ordinal == 3 || ordinal == 4;
    }

    public void setReady() {
        commentStateInfo.commentState = CommentState.Ready;
    }

    /**
     * Copies every data field by reference, so the user and the likes list are shared with the
     * source comment. commentStateInfo is kept, so a Sending comment keeps its state and picture
     * Uri until setReady is called.
     */
    public void update(Comment comment) {
        this.id = comment.id;
        this.parentId = comment.parentId;
        this.body = comment.body;
        this.created = comment.created;
        this.user = comment.user;
        this.likes = comment.likes;
        this.alreadyLiked = comment.alreadyLiked;
        this.pictureUrl = comment.pictureUrl;
        this.likeCount = comment.likeCount;
        this.replyNumber = comment.replyNumber;
    }

    public Comment(int id, int parentId, String body, long created, User user, List<Like> likes, boolean alreadyLiked, String pictureUrl, int likeCount, int replyNumber) {
        this.id = id;
        this.parentId = parentId;
        this.body = body;
        this.created = created;
        this.user = user;
        this.likes = likes;
        this.alreadyLiked = alreadyLiked;
        this.pictureUrl = pictureUrl;
        this.likeCount = likeCount;
        this.replyNumber = replyNumber;
    }

    /**
     * Only the UI state is set; ids stay 0 and object fields stay null.
     */
    public Comment(CommentState commentState) {
        commentStateInfo = new CommentStateInfo(commentState);
    }

    /**
     * Local comment shown while sending. The image Uri is stored in commentStateInfo rather than
     * pictureUrl, and user, likes and created stay unset until update copies server data in.
     */
    public Comment(int iTempId, int parentId, String sTempComment, Uri imagePath) {
        commentStateInfo = new CommentStateInfo(CommentState.Sending);
        commentStateInfo.pictureContent = imagePath;
        this.id = iTempId;
        this.parentId = parentId;
        this.body = sTempComment;
    }
}
