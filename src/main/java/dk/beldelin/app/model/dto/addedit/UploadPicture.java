/*
 * A picture attached to an upload, with id, position, path and description, plus two fields
 * tracked only in the app. Static helpers convert single JSON objects and arrays to UploadPicture
 * and lists back to arrays; the array converters keep element order.
 */
package dk.beldelin.app.model.dto.addedit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class UploadPicture {
    public int pictureId;
    public int position;
    public String picturePath;
    public String pictureDescription;

    //locally used
    public boolean isProcessing;
    public int progress;

    public UploadPicture(int pictureId, int position, String picturePath, String pictureDescription) {
        this.pictureId = pictureId;
        this.position = position;
        this.picturePath = picturePath;
        this.pictureDescription = pictureDescription;
        // Local state starts idle with zero progress; MapToJsonArray never writes isProcessing or
        // progress, so they stay out of the JSON.
        this.isProcessing = false;
        this.progress = 0;
    }

    public static UploadPicture MapFromJson(JSONObject object) throws JSONException {
        return new UploadPicture(object.getInt("PictureId"),
                object.getInt("Position"), object.getString("PicturePath"),
                object.getString("PictureDescription"));
    }

    /**
     * Parses each element with MapFromJson; an empty array gives an empty list, and a bad element
     * throws JSONException and discards what was built.
     */
    public static List<UploadPicture> MapFromJsonArray(JSONArray array) throws JSONException {
        int length = array.length();
        List<UploadPicture> pictures = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            pictures.add(MapFromJson(array.getJSONObject(i)));
        }

        return pictures;
    }

    public static JSONArray MapToJsonArray(List<UploadPicture> list) throws JSONException {
        int length = list.size();
        JSONArray pictures = new JSONArray();

        for (int i=0; i<length; i++) {
            UploadPicture picture = list.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PictureId", picture.pictureId);
            jsonObject.put("Position", picture.position);
            jsonObject.put("PicturePath", picture.picturePath);
            jsonObject.put("PictureDescription", picture.pictureDescription);
            // put(i, ...) writes at index i, matching list position; an empty list yields an empty
            // array.
            pictures.put(i, jsonObject);
        }

        return pictures;
    }
}
