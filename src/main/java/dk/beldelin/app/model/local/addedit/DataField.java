/*
 * Base of the add/edit form fields. It fixes the title, tag, required flag and site id, and
 * supplies defaults of enabled, no hint and no disabled message. Description, validation, error
 * text and presence are left to subclasses.
 */
package dk.beldelin.app.model.local.addedit;

public abstract class DataField {

    public final boolean isRequired;

    public String title;
    public int tag;
    public int siteId;

    public DataField(String title, int tag, boolean isRequired, int siteId) {
        this.title = title;
        this.tag = tag;
        this.isRequired = isRequired;
        this.siteId = siteId;
    }

    public boolean isEnabled() {
        return true;
    }

    public String getHint() {
        return "";
    }

    public String getDisabledMessage() {
        return "";
    }

    public abstract String getStateDescription();

    public abstract boolean isValid();

    public abstract String getValidationErrorMessage();

    public abstract boolean hasValue();
}
