/*
 * Reads one label/value pair from the JSON keys Title and Value; a missing key throws a
 * JSONException.
 */
package dk.beldelin.app.model.dto.vip;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessedClassifiedField {
    public String title;
    public String value;

    public ProcessedClassifiedField(JSONObject json) throws JSONException {
        String title = json.getString("Title");
        String value = json.getString("Value");
        this.title = title;
        this.value = value;
    }
}
