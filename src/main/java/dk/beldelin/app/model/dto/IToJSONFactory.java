package dk.beldelin.app.model.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one JSON object from one model; JsonArrayMapper calls it per element.
 */
public interface IToJSONFactory<T> {

    JSONObject create(Object model) throws JSONException;
}
