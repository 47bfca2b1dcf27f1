package dk.beldelin.app.model.dto;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a JSON array to a list of models and back, one element at a time through a factory.
 */
public class JsonArrayMapper<T> {

    public List<T> mapFromJsonArray(JSONArray array, IFromJSONFactory<T> factory) throws JSONException {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(factory.create(array.getJSONObject(i)));
        }
        return list;
    }

    public JSONArray mapToJsonArray(List<T> list, IToJSONFactory<T> factory) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.put(i, factory.create(list.get(i)));
        }
        return array;
    }
}
