/*
 * Editable fields of a video: id, headline, description, category id and the file extension.
 */
package dk.beldelin.app.model.dto.addedit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class EditVideo {
    public int id;
    public String headline;
    public String description;
    public int categoryId;
    public String fileExtension;

    public EditVideo(int id, String headline, String description, int categoryId, String fileExtension) {
        this.id = id;
        this.headline = headline;
        this.description = description;
        this.categoryId = categoryId;
        this.fileExtension = fileExtension;
    }

    /**
     * All five keys are required; Id and CategoryId must be numeric and FileExtension is kept as a
     * string, so any missing or mistyped key throws JSONException.
     */
    public static EditVideo MapFromJson(JSONObject object) throws JSONException {
        return new EditVideo(object.getInt("Id"),
                object.getString("Headline"),
                object.getString("Description"),
                object.getInt("CategoryId"),
                object.getString("FileExtension"));
    }
}
