/*
 * A checkbox backed by a ClassifiedField's text value instead of the inherited checked field. The
 * constructor only ever gives that inherited field false.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.model.dto.addedit.ClassifiedField;

public class ClassifiedBooleanDatafield extends BooleanDataField {
    public ClassifiedField classifiedField;

    public ClassifiedBooleanDatafield(int tag, int siteId, ClassifiedField classifiedField) {
        super(ClassifiedDataField.getTitle(classifiedField), tag, classifiedField.fieldDefinition.required, siteId, false);
        this.classifiedField = classifiedField;
    }

    @Override
    public boolean isChecked() {
        // Case is ignored, so TRUE or True also read as checked; any other text reads as
        // unchecked.
        return classifiedField.value.toLowerCase().equals("true");
    }

    @Override
    public void setChecked(boolean checked) {
        classifiedField.value = String.valueOf(checked).toLowerCase();
    }
}
