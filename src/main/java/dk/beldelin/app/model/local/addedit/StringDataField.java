/*
 * A text form field that keeps its text in the public value field; getValue and setValue read and
 * write that field directly with no checks, so a null input stays null.
 */
package dk.beldelin.app.model.local.addedit;

public class StringDataField extends BaseStringDataField {

    public String value;

    /**
     * The phoneNumber and isMultiLine flags are only passed to the base constructor; this class
     * stores just the input.
     */
    public StringDataField(String displayName, int stringFieldId, boolean isRequired,
                           String input, int siteId, boolean isMultiLine, boolean phoneNumber) {

        super(displayName, stringFieldId, isRequired, siteId, isMultiLine, phoneNumber);

        this.value = input;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue (String s) {
        value = s;
    }

    /**
     * Same as the seven-argument constructor, with phoneNumber fixed to false.
     */
    public StringDataField(String displayName, int stringFieldId, boolean isRequired,
                           String input, int siteId, boolean isMultiLine) {

        super(displayName, stringFieldId, isRequired, siteId, isMultiLine, false);

        this.value = input;
    }
}
