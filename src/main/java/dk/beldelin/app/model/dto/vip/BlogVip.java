/*
 * Wraps a Blog with viewer-specific data read from the same JSON response: subscription and like
 * state, share link, last-seen time and whether commenting is allowed. The nested Blog key is
 * parsed first, so a malformed blog throws before any outer key is checked.
 */
package dk.beldelin.app.model.dto.vip;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogVip {
    public Blog blog;
    public boolean isSubscribed;
    public String shareUrl;
    public long lastSeen;
    public boolean alreadyLiked;
    public boolean allowComments;

    public BlogVip(JSONObject json) throws JSONException {
        Blog blog = new Blog(json.getJSONObject("Blog"));
        boolean isSubscribed = json.getBoolean("IsSubscribed");
        String shareUrl = json.getString("ShareUrl");
        long lastSeen = json.getLong("LastSeen");
        // Read only to require the field; the value is not kept
        json.getInt("LikeCount");
        boolean alreadyLiked = json.getBoolean("AlreadyLiked");
        boolean allowComments = json.getBoolean("AllowComments");
        this.blog = blog;
        this.isSubscribed = isSubscribed;
        this.shareUrl = shareUrl;
        this.lastSeen = lastSeen;
        this.alreadyLiked = alreadyLiked;
        this.allowComments = allowComments;
    }
}
