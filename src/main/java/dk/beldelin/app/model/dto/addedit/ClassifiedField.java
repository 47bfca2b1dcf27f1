/*
 * Recursive model of a classified field: a value, its definition and nested group fields, which
 * may themselves hold group fields. The constructor parses a JSONObject depth-first, and toJSON
 * writes the same shape back, rebuilding the definition inline and recursing through groupFields
 * via JsonArrayMapper.
 */
package dk.beldelin.app.model.dto.addedit;

import dk.beldelin.app.model.dto.IFromJSONFactory;
import dk.beldelin.app.model.dto.IToJSONFactory;
import dk.beldelin.app.model.dto.JsonArrayMapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"CanBeFinal", "AssignmentToCollectionOrArrayFieldFromParameter"})
public class ClassifiedField {
    public int id;
    public String value;
    public ClassifiedFieldDefinition fieldDefinition;
    public List<ClassifiedField> groupFields;


    public ClassifiedField(JSONObject object) throws JSONException {
        int id = object.getInt("Id");
        String value = object.getString("Value");
        ClassifiedFieldDefinition fieldDefinition = new ClassifiedFieldDefinition(object.getJSONObject("FieldDefinition"));
        // Each element of GroupFields becomes a ClassifiedField through this same constructor, so
        // nesting depth follows the JSON.
        List<ClassifiedField> groupFields = new JsonArrayMapper<>()
                .mapFromJsonArray(object.getJSONArray("GroupFields"), new IFromJSONFactory() {
                    @Override
                    public ClassifiedField create(JSONObject object) throws JSONException {
                        return new ClassifiedField(object);
                    }
                });

        // Fields are assigned only after every key parses, so a JSONException leaves no partly
        // built object.
        this.id = id;
        this.value = value;
        this.fieldDefinition = fieldDefinition;
        this.groupFields = groupFields;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject classifiedField = new JSONObject();
        classifiedField.put("Id", id);
        classifiedField.put("Value", value);

        // The definition is serialized here field by field rather than by
        // ClassifiedFieldDefinition; the two type wrappers are reduced to their int codes.
        JSONObject fieldDefinition = new JSONObject();
        fieldDefinition.put("Id", this.fieldDefinition.id);
        fieldDefinition.put("Name", this.fieldDefinition.name);
        fieldDefinition.put("FirstElement", this.fieldDefinition.firstElement);
        fieldDefinition.put("Postfix", this.fieldDefinition.postfix);
        fieldDefinition.put("Required", this.fieldDefinition.required);
        fieldDefinition.put("DependantId", this.fieldDefinition.dependantId);
        fieldDefinition.put("PresentationType", this.fieldDefinition.presentationType.type);
        fieldDefinition.put("DataType", this.fieldDefinition.dataType.type);
        fieldDefinition.put("Hint", this.fieldDefinition.hint);
        // Attributes is written as an empty array whatever the parsed definition held.
        fieldDefinition.put("Attributes", new JSONArray());

        classifiedField.put("FieldDefinition", fieldDefinition);

        JsonArrayMapper<ClassifiedField> jsonArrayMapper = new JsonArrayMapper<>();
        // Each child is serialized by its own toJSON, mirroring the constructor's recursion.
        JSONArray groupFields = jsonArrayMapper.mapToJsonArray(this.groupFields, new IToJSONFactory<ClassifiedField>() {
            public JSONObject create(Object model) throws JSONException {
                return ((ClassifiedField) model).toJSON();
            }
        });

        classifiedField.put("GroupFields", groupFields);

        return classifiedField;
    }
}
