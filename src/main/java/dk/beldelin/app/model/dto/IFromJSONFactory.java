/*
 * Builds one model from one JSONObject; passed to JsonArrayMapper.mapFromJsonArray.
 */
package dk.beldelin.app.model.dto;

import org.json.JSONException;
import org.json.JSONObject;

public interface IFromJSONFactory<T> {

    T create(JSONObject object) throws JSONException;
}
