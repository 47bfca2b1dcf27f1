/*
 * A composite field whose child fields are created from the ClassifiedField's groupFields by
 * Helper.getDataFieldsForClassifiedFields. Its description joins the children's descriptions. It
 * is valid only when every child is valid, and it has a value only when every child has one.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.addedit.ClassifiedField;

import java.util.ArrayList;
import java.util.List;

public class ClassifiedGroupDataField extends ClassifiedDataField {
    public List<DataField> dataFields = new ArrayList<DataField>();

    public ClassifiedGroupDataField(int tag, int siteId, ClassifiedField classifiedField) {
        super(tag, siteId, classifiedField);
        dataFields.addAll(Helper.getDataFieldsForClassifiedFields(classifiedField.groupFields, siteId));
    }

    @Override
    public String getStateDescription() {
        StringBuilder output = new StringBuilder();
        int count = dataFields.size();
        for (int i = 0; i < count; i++) {
            DataField dataField = dataFields.get(i);
            if (dataField.hasValue()) {
                // A separator is added only once some text is already present, so children without
                // a value leave no stray slashes. For example, children holding nothing, 5 and 10
                // give 5 / 10.
                if (output.length() > 0 && i > 0) {
                    output.append(" / ");
                }
                String stateDescription = dataField.getStateDescription();
                output.append(stateDescription);
            }
        }
        return output.toString();
    }

    @Override
    public boolean isValid() {
        for (DataField dataField : this.dataFields) {
            if (!dataField.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getValidationErrorMessage() {
        return String.format("%s skal udfyldes!", classifiedField.fieldDefinition.name);
    }

    @Override
    public boolean hasValue() {
        // An empty group counts as having a value, and it is also valid, because neither loop
        // finds a child to reject.
        for (DataField dataField : this.dataFields) {
            if (!dataField.hasValue()) {
                return false;
            }
        }
        return true;
    }
}
