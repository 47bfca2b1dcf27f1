package dk.beldelin.app.model.dto.common;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One like of an item or comment; the app only counts them, so no field of an entry is read.
 */
public class Like {

    public static List<Like> MapFromJsonArray(JSONArray likesArray) throws JSONException {
        ArrayList<Like> likes = new ArrayList<>();
        for (int i = 0; i < likesArray.length(); i++) {
            likes.add(new Like());
        }
        return likes;
    }
}
