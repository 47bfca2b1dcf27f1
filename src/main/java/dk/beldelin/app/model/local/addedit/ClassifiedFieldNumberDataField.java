/*
 * A number field that keeps its value as text in a ClassifiedField. It converts with
 * Helper.tryParse on read and with String.valueOf on write.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.addedit.ClassifiedField;

public class ClassifiedFieldNumberDataField extends BaseNumberDataField {

    public ClassifiedField classifiedField;

    public ClassifiedFieldNumberDataField(int tag, int siteId, ClassifiedField classifiedField) {
        super(ClassifiedDataField.getTitle(classifiedField), tag, classifiedField.fieldDefinition.required, siteId);
        this.classifiedField = classifiedField;
    }

    public Integer getValue() {
        return Helper.tryParse(classifiedField.value);
    }

    public void setValue(Integer value) {
        // Clearing stores an empty string instead of null, so this method never sets the field's
        // text value to null.
        if (value != null) {
            classifiedField.value = String.valueOf(value);
        } else {
            classifiedField.value = "";
        }
    }

    @Override
    public String getHint() {
        return classifiedField.fieldDefinition.hint;
    }
}
