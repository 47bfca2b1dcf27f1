/*
 * Base for form fields backed by a server-defined ClassifiedField. It takes the title and the
 * required flag from that field's definition.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.addedit.ClassifiedField;

public abstract class ClassifiedDataField extends DataField {

    public ClassifiedDataField(int tag, int siteId, ClassifiedField classifiedField) {
        super(getTitle(classifiedField), tag, classifiedField.fieldDefinition.required, siteId);
        this.classifiedField = classifiedField;
    }

    /**
     * Static so that fields not extending this class can share it. A name Price with hint kr gives
     * Price (kr); a blank hint gives just the name.
     */
    public static String getTitle(ClassifiedField classifiedField) {
        String title;
        if (Helper.isNullOrWhitespace(classifiedField.fieldDefinition.hint)) {
            title = classifiedField.fieldDefinition.name;
        } else {
            title = String.format("%s (%s)", classifiedField.fieldDefinition.name, classifiedField.fieldDefinition.hint);
        }
        return title;
    }

    public ClassifiedField classifiedField;
}
