/*
 * Builds a blog post from a JSON object with the org.json getters, nesting the author as a User
 * and the comments as a list of Comment. Every key is read with a throwing getter, so a missing or
 * mistyped key aborts construction with a JSONException and no Blog is returned.
 */
package dk.beldelin.app.model.dto.vip;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Blog {
    public int id;
    public String title;
    public String body;
    public long createdDate;
    public User author;
    public int shownCount;
    public String bannerPictureUrl;
    public List<Comment> comments;
    public boolean sponsored;

    /**
     * All values are read into locals before any field is assigned, so parsing either completes
     * for every key or throws before the first field is set.
     */
    public Blog(JSONObject json) throws JSONException {
        int id = json.getInt("Id");
        String title = json.getString("Title");
        String body = json.getString("Body");
        long createdDate = json.getLong("CreatedDate");
        User author = User.MapFromJson(json.getJSONObject("Author"));
        int shownCount = json.getInt("ShownCount");
        String bannerPictureUrl = json.getString("BannerPictureUrl");
        // Comment.MapFromJsonArray keeps the array's order, and an empty Comments array gives an
        // empty list rather than null.
        List<Comment> comments = Comment.MapFromJsonArray(json.getJSONArray("Comments"));
        boolean sponsored = json.getBoolean("Sponsored");
        this.id = id;
        this.title = title;
        this.body = body;
        this.createdDate = createdDate;
        this.author = author;
        this.shownCount = shownCount;
        this.bannerPictureUrl = bannerPictureUrl;
        this.comments = comments;
        this.sponsored = sponsored;
    }
}
