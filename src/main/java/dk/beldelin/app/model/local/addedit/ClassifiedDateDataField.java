/*
 * A date field whose ClassifiedField value is stored as yyyy-MM-dd text and shown as a readable
 * date. Presence and validity only check that the text is not blank, and parsing happens only when
 * the description is built.
 */
package dk.beldelin.app.model.local.addedit;

import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.addedit.ClassifiedField;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClassifiedDateDataField extends ClassifiedDataField {
    public ClassifiedDateDataField(int tag, int siteId, ClassifiedField classifiedField) {
        super(tag, siteId, classifiedField);
    }

    @Override
    public String getStateDescription() {
        String output = "";
        // Any ParseException is swallowed below, so blank or malformed text yields an empty
        // description instead of an error.
        if (hasValue()) {
            DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Read in UTC, as it is shown, so the stored day is the day shown in any time zone.
            inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = inputDateFormat.parse(classifiedField.value);
                String outputPattern;
                // Month fields show the full month name and the year; other fields also show the
                // day. Month names come from the default locale.
                if (classifiedField.fieldDefinition.presentationType.type == 7) { // Month
                    outputPattern = "MMMM yyyy";
                } else {
                    outputPattern = "dd'.' MMMM yyyy";
                }
                SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputPattern);
                outputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                output = outputDateFormat.format(date.getTime());
            } catch (ParseException ignore) {
            }
        }
        return output;
    }

    @Override
    public boolean isValid() {
        boolean valid;
        if (!isRequired) {
            valid = true;
        } else {
            // A required field passes on any non-blank text, even text that the description cannot
            // parse.
            valid = hasValue();
        }
        return valid;
    }

    @Override
    public String getValidationErrorMessage() {
        return String.format("%s skal v\u00e6lges!", classifiedField.fieldDefinition.name);
    }

    @Override
    public boolean hasValue() {
        return !Helper.isNullOrWhitespace(classifiedField.value);
    }
}
