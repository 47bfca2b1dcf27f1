/*
 * A checkbox form field whose state lives in the checked field. It is reached through isChecked
 * and setChecked, so subclasses can keep the state elsewhere by overriding those two methods.
 */
package dk.beldelin.app.model.local.addedit;

public class BooleanDataField extends DataField {

    public boolean checked;

    public BooleanDataField(String title, int tag, boolean isRequired, int siteId, boolean checked) {
        super(title, tag, isRequired, siteId);
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getStateDescription() {
        if (isChecked()) {
        }
        return "";
    }

    /**
     * A required checkbox passes only when it is checked; an optional one always passes.
     */
    @Override
    public boolean isValid() {
        boolean valid;
        if (!isRequired) {
            valid = true;
        } else {
            valid = isChecked();
        }
        return valid;
    }

    @Override
    public String getValidationErrorMessage() {
        return String.format("Du skal tage stilling til %s", title);
    }

    /**
     * Always true, so a checkbox counts as having a value whether or not it is checked.
     */
    @Override
    public boolean hasValue() {
        return true;
    }
}
