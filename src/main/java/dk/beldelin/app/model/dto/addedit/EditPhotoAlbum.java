/*
 * Editable fields of a photo album: id, headline, description and category id.
 */
package dk.beldelin.app.model.dto.addedit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class EditPhotoAlbum {
    public int id;
    public String headline;
    public String description;
    public int categoryId;


    public EditPhotoAlbum(int id, String headline, String description, int categoryId) {
        this.id = id;
        this.headline = headline;
        this.description = description;
        this.categoryId = categoryId;
    }

    /**
     * Builds the album from the required Id, Headline, Description and CategoryId keys; a missing
     * key or non-numeric id throws JSONException.
     */
    public static EditPhotoAlbum MapFromJson(JSONObject object) throws JSONException {
        return new EditPhotoAlbum(object.getInt("Id"),
                object.getString("Headline"),
                object.getString("Description"),
                object.getInt("CategoryId"));
    }
}
