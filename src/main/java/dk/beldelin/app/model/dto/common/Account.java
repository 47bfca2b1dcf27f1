/*
 * Represents a signed-in account: its site id, access token with expiry, status and user profile
 * fields. Two static factories fill the same eight-argument constructor, one from a database
 * cursor row and one from a JSON response, so any change to the constructor's parameter order has
 * to be made in both.
 */
package dk.beldelin.app.model.dto.common;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    public int siteId;
    public String token;
    public long tokenExpires;
    public int status;
    public String nickname;
    public int userId;
    public String email;
    public String picturePath;

    public Account(int siteId, String token, long tokenExpires, int status, String nickname, int userId, String email, String picturePath) {
        this.siteId = siteId;
        this.token = token;
        this.tokenExpires = tokenExpires;
        this.status = status;
        this.nickname = nickname;
        this.userId = userId;
        this.email = email;
        this.picturePath = picturePath;
    }

    /**
     * Looks up each column by name with getColumnIndex, so the column order in the query does not
     * matter, but the cursor must already be positioned on a row; a column missing from the query
     * gives index -1.
     */
    public static Account MapFromCursor(Cursor cursor) {
        cursor.getInt(cursor.getColumnIndex("_id")); // read but not used
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        int siteId = cursor.getInt(cursor.getColumnIndex("siteId"));
        String token = cursor.getString(cursor.getColumnIndex("token"));
        long tokenExpires = cursor.getLong(cursor.getColumnIndex("tokenExpires"));
        int userId = cursor.getInt(cursor.getColumnIndex("userId"));
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String picturePath = cursor.getString(cursor.getColumnIndex("picturePath"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));

        return new Account(siteId, token, tokenExpires, status, nickname, userId, email, picturePath);
    }

    /**
     * Token, SiteId, Expires and Email come from the AccessToken object, while Status, NickName,
     * Id and PicturePath come from its nested User object; any missing key makes the org.json
     * getter throw JSONException.
     */
    public static Account MapFromJson(
            JSONObject responseObject) throws JSONException {
        JSONObject accessToken = responseObject.getJSONObject("AccessToken");
        JSONObject user = accessToken.getJSONObject("User");

        return new Account(accessToken.getInt("SiteId"),
                accessToken.getString("Token"),
                accessToken.getLong("Expires"),
                user.getInt("Status"),
                user.getString("NickName"),
                user.getInt("Id"),
                accessToken.getString("Email"),
                user.getString("PicturePath"));
    }
}
