/*
 * One attribute of a classified field definition, read from a JSON object with required Id, Value
 * and GroupName keys; a missing key throws JSONException.
 */
package dk.beldelin.app.model.dto.addedit;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifiedAttribute {

    public int id;
    public String value;
    public String groupName;

    public ClassifiedAttribute(JSONObject object) throws JSONException {
        int id = object.getInt("Id");
        String value = object.getString("Value");
        String groupName = object.getString("GroupName");

        this.id = id;
        this.value = value;
        this.groupName = groupName;
    }
}
