package dk.beldelin.app.model.dto.addedit;

import dk.beldelin.app.model.dto.IFromJSONFactory;
import dk.beldelin.app.model.dto.JsonArrayMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The fields of the deepest chosen classified category, as the server sends them for a new or
 * edited classified.
 */
public class ClassifiedSelectedCategory {

    public List<ClassifiedField> fields;

    public ClassifiedSelectedCategory(JSONObject data) throws JSONException {
        this.fields = new JsonArrayMapper<>()
                .mapFromJsonArray(data.getJSONArray("Fields"), new IFromJSONFactory() {
                    @Override
                    public ClassifiedField create(JSONObject object) throws JSONException {
                        return new ClassifiedField(object);
                    }
                });
    }
}
