/*
 * A number field that keeps its own Integer value and can show it with or without thousands
 * grouping.
 */
package dk.beldelin.app.model.local.addedit;

public class NumberDataField extends BaseNumberDataField {

    public Integer value;
    public boolean showThousandSeperator;

    /**
     * The int argument is boxed, so a new field never holds null; only setValue(null) can clear
     * it.
     */
    public NumberDataField(String title, int tag, boolean isRequired, int value, int siteId, boolean showThousandSeperator) {
        super(title, tag, isRequired, siteId);
        this.value = value;
        this.showThousandSeperator = showThousandSeperator;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public String getStateDescription() {
        if (!showThousandSeperator) {
            String stateDescription;

            // Without grouping, 1234567 shows as 1234567. Zero or below shows as empty, the same
            // as in the grouped form.
            if (value == null || value <= 0) {
                stateDescription = "";
            } else {
                stateDescription = String.valueOf(value);
            }

            return stateDescription;
        } else {
            return super.getStateDescription();
        }
    }
}
