/*
 * Describes one picture by a fullscreen URL, a thumbnail URL and a caption, built either from a
 * JSON array or from an Android Parcel. writeToParcel and CREATOR must stay in step: both handle
 * the three strings in the order fullscreen, thumbnail, text, which is also the constructor's
 * argument order. Changing one order without the others silently swaps URLs and captions.
 */
package dk.beldelin.app.model.dto.vip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Picture implements Parcelable {

    public String fullscreenPictureUrl;
    public String pictureUrl;
    public String pictureText;

    public Picture(String filePath, String thumbnailFilePath, String pictureText) {
        this.fullscreenPictureUrl = filePath;
        this.pictureUrl = thumbnailFilePath;
        this.pictureText = pictureText;
    }

    /**
     * Each element needs the keys FullscreenPictureUrl, PictureUrl and Text; the first bad element
     * throws a JSONException, and no partial list is returned.
     */
    public static List<Picture> MapFromJsonArray(JSONArray pictures) throws JSONException {
        int count = pictures.length();
        List<Picture> picturesList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject pictureJson = pictures.getJSONObject(i);
            picturesList.add(new Picture(pictureJson.getString("FullscreenPictureUrl"), pictureJson.getString("PictureUrl"), pictureJson.getString("Text")));
        }
        return picturesList;
    }

    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel source) {
            // The three readString calls run left to right, matching the order writeToParcel
            // writes them.
            return new Picture(source.readString(), source.readString(), source.readString());
        }

        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    @Override
    public int describeContents() {
        // Only strings are written, with no file descriptors, so there are no special content
        // flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fullscreenPictureUrl);
        dest.writeString(this.pictureUrl);
        dest.writeString(this.pictureText);
    }
}
