/*
 * Gives text-valued form fields shared validation built on the abstract getValue. A value counts
 * as present when Helper.isNullOrWhitespace rejects it as neither null nor whitespace.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.helpers.Helper;

public abstract class BaseStringDataField extends DataField {

    /**
     * multiLine and phoneNumber are only stored here, for code that renders the field; nothing in
     * this class reads them.
     */
    public boolean multiLine;
    public boolean phoneNumber;

    public BaseStringDataField(String title, int tag, boolean isRequired, int siteId, boolean multiLine, boolean phoneNumber) {
        super(title, tag, isRequired, siteId);
        this.multiLine = multiLine;
        this.phoneNumber = phoneNumber;
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    @Override
    public String getStateDescription() {
        // Returns the raw value, which may be null or blank when nothing has been entered.
        return getValue();
    }

    @Override
    public boolean isValid() {
        String value = getValue();

        boolean valid;
        if (!isRequired) {
            valid = true;
        } else {
            valid = !Helper.isNullOrWhitespace(value);
        }
        return valid;
    }

    @Override
    public String getValidationErrorMessage() {
        return String.format("%s skal udfyldes", title);
    }

    @Override
    public boolean hasValue() {
        return !Helper.isNullOrWhitespace(getValue());
    }
}
