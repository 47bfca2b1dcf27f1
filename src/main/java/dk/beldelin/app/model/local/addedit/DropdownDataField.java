/*
 * A field whose value is one of a list of plain strings; it stores the chosen string itself, not a
 * position in the list.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.helpers.Helper;

import java.util.List;

public class DropdownDataField extends DataField {
    public String value;
    public List<String> choices; // Plain string choices, without ids

    public DropdownDataField(String title, int tag, boolean isRequired, int siteId, List<String> choices, String value) {
        super(title, tag, isRequired, siteId);
        this.value = value;
        this.choices = choices;
    }

    @Override
    public String getStateDescription() {
        // Returns the stored text as it is, which may be null when no value was given.
        return value;
    }

    @Override
    public boolean isValid() {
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
        return String.format("%s skal v\u00e6lges!", title);
    }

    @Override
    public boolean hasValue() {
        // Blank or whitespace-only text counts as no choice.
        return !Helper.isNullOrWhitespace(value);
    }
}
