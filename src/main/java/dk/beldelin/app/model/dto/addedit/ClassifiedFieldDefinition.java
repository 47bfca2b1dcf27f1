/*
 * Describes how one classified field is defined: name, first element, postfix, hint, whether it is
 * required, a dependant id, integer presentation and data-type codes, and its attributes. Its only
 * constructor builds it from a JSONObject in which every key is required.
 */
package dk.beldelin.app.model.dto.addedit;

import dk.beldelin.app.model.dto.IFromJSONFactory;
import dk.beldelin.app.model.dto.JsonArrayMapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class ClassifiedFieldDefinition {
    public int id;
    public String name;
    public String firstElement;
    public String postfix;
    public boolean required;
    public int dependantId;
    public ClassifiedFieldPresentationType presentationType;
    public ClassifiedFieldDataType dataType;
    public List<ClassifiedAttribute> attributes;
    public String hint;

    public ClassifiedFieldDefinition(JSONObject object) throws JSONException {
        int id = object.getInt("Id");
        String name = object.getString("Name");
        String firstElement = object.getString("FirstElement");
        String postfix = object.getString("Postfix");
        boolean required = object.getBoolean("Required");
        int dependantId = object.getInt("DependantId");
        // The PresentationType and DataType integers are kept wrapped in their own small classes,
        // which ClassifiedField.toJSON unwraps again via type.
        ClassifiedFieldPresentationType presentationType = new ClassifiedFieldPresentationType(object.getInt("PresentationType"));
        ClassifiedFieldDataType dataType = new ClassifiedFieldDataType(object.getInt("DataType"));
        // Attributes becomes a list of ClassifiedAttribute, one per array element, via
        // JsonArrayMapper.
        List<ClassifiedAttribute> attributes = new JsonArrayMapper<>()
                .mapFromJsonArray(object.getJSONArray("Attributes"), new IFromJSONFactory() {
                    @Override
                    public ClassifiedAttribute create(JSONObject object) throws JSONException {
                        return new ClassifiedAttribute(object);
                    }
                });
        String hint = object.getString("Hint");

        // Assignment happens after all keys are read, so a missing or mistyped key throws
        // JSONException before any field is set.
        this.id = id;
        this.name = name;
        this.firstElement = firstElement;
        this.postfix = postfix;
        this.required = required;
        this.dependantId = dependantId;
        this.presentationType = presentationType;
        this.dataType = dataType;
        this.attributes = attributes;
        this.hint = hint;
    }
}
