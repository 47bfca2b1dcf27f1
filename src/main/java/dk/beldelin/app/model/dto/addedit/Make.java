/*
 * A make identified by name, parsed in bulk from a JSON array of objects.
 */
package dk.beldelin.app.model.dto.addedit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class Make {
    public String name;

    public Make(int id, String name) {
        this.name = name;
    }

    /**
     * Each element must be an object with Id and Name keys; output keeps array order, and an empty
     * array gives an empty list.
     */
    public static List<Make> MapFromJsonArray(JSONArray array) throws JSONException {
        int length = array.length();
        List<Make> makes = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            Make make = new Make(jsonObject.getInt("Id"), jsonObject.getString("Name"));
            makes.add(make);
        }

        return makes;
    }
}
