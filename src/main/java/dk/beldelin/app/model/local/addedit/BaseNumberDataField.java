/*
 * Gives number-valued form fields shared display and validation built on the abstract getValue, so
 * a subclass only decides where its Integer is stored. A value counts as present only when it is
 * non-null and above zero.
 */
package dk.beldelin.app.model.local.addedit;

public abstract class BaseNumberDataField extends DataField {

    public BaseNumberDataField(String title, int tag, boolean isRequired, int siteId) {
        super(title, tag, isRequired, siteId);
    }

    public abstract Integer getValue();

    public abstract void setValue(Integer value);

    @Override
    public String getStateDescription() {
        Integer value = getValue();

        String stateDescription;

        // Zero and negative values show as empty. Any other value is grouped by the default
        // locale, so 1234567 becomes 1,234,567 in an English locale.
        if (value == null || value <= 0) {
            stateDescription = "";
        } else {
            stateDescription = String.format("%,d", value);
        }

        return stateDescription;
    }

    @Override
    public boolean isValid() {
        Integer value = getValue();

        boolean valid;
        if (!isRequired) {
            valid = true;
        } else {
            valid = value != null && value > 0;
        }
        return valid;
    }

    @Override
    public String getValidationErrorMessage() {
        return String.format("%s skal udfyldes", title);
    }

    @Override
    public boolean hasValue() {
        Integer value = getValue();
        return value != null && value > 0;
    }
}
