/*
 * A choice field whose stored value is the id, as text, of one attribute in the classified field's
 * definition. Display and validation parse that text and look the id up among the definition's
 * attributes. An empty attribute list disables the field, and parentClassifiedField, when set,
 * supplies the name shown in the disabled message.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.addedit.ClassifiedAttribute;
import dk.beldelin.app.model.dto.addedit.ClassifiedField;
import dk.beldelin.app.model.dto.addedit.ClassifiedFieldDefinition;

public class ClassifiedAttributeDataField extends ClassifiedDataField {
    public ClassifiedField parentClassifiedField;

    public ClassifiedAttributeDataField(int tag, int siteId, ClassifiedField classifiedField) {
        super(tag, siteId, classifiedField);
    }

    public Integer getValue() {
        return Helper.tryParse(classifiedField.value);
    }

    @Override
    public String getStateDescription() {
        // Shows the matching attribute's text. A null parse result, or an id that is not in the
        // list, shows as empty.
        Integer value = getValue();

        if (value == null) {
            return "";
        }

        for (ClassifiedAttribute attribute : classifiedField.fieldDefinition.attributes) {
            if (attribute.id == value) {
                return attribute.value;
            }
        }

        return "";
    }

    @Override
    public boolean isValid() {
        boolean valid;

        Integer value = getValue();
        if (isRequired) {
            valid = valueIsValid(value);
        } else {
            // An optional field passes when it is empty, but a value that is set must still be one
            // of the known attribute ids.
            valid = value == null || valueIsValid(value);
        }
        return valid;
    }

    @Override
    public String getValidationErrorMessage() {
        return String.format("%s skal v\u00e6lges!", classifiedField.fieldDefinition.name);
    }

    @Override
    public boolean hasValue() {
        return !Helper.isNullOrWhitespace(classifiedField.value);
    }

    @Override
    public boolean isEnabled() {
        return classifiedField.fieldDefinition.attributes.size() > 0;
    }

    @Override
    public String getDisabledMessage() {
        if (parentClassifiedField == null) {
            return "";
        }
        ClassifiedFieldDefinition d = parentClassifiedField.fieldDefinition;
        // For example, a parent named Brand gives (vælg brand først).
        return String.format("(v\u00e6lg %s f\u00f8rst)", d.name.toLowerCase());
    }

    /**
     * Returns true only when the value equals the id of some attribute in the current definition.
     */
    public final boolean valueIsValid(Integer value) {
        if (value == null) {
            return false;
        }

        for (ClassifiedAttribute attribute : classifiedField.fieldDefinition.attributes) {
            if (attribute.id == value) {
                return true;
            }
        }

        return false;
    }
}
