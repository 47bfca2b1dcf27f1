/*
 * A single-line text field, not marked as a phone number, that reads and writes a
 * ClassifiedField's value directly, so edits show in the ClassifiedField at once. Its hint comes
 * from the field definition.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.model.dto.addedit.ClassifiedField;

public class ClassifiedFieldStringDataField extends BaseStringDataField {
    public ClassifiedField classifiedField;

    public ClassifiedFieldStringDataField(int tag, int siteId, ClassifiedField classifiedField) {
        super(ClassifiedDataField.getTitle(classifiedField), tag, classifiedField.fieldDefinition.required, siteId, false, false);
        this.classifiedField = classifiedField;
    }

    public String getValue() {
        return classifiedField.value;
    }

    public void setValue(String value) {
        classifiedField.value = value;
    }

    @Override
    public String getHint() {
        return classifiedField.fieldDefinition.hint;
    }
}
