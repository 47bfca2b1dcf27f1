/*
 * Shows validation error strings, one per line, in an alert dialog with a single OK button.
 * newInstance copies the list into a string array stored in the fragment arguments under the key
 * "Errors". onCreateDialog reads that array back from the arguments, so the text is rebuilt when
 * the fragment is recreated.
 */
package dk.beldelin.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import dk.beldelin.app.R;

import java.util.List;

public class ValidationErrorDialog extends DialogFragment {

    // *********************************************************************
    // PUBLIC METHODS
    // *********************************************************************

    public static ValidationErrorDialog newInstance(List<String> errors) {
        ValidationErrorDialog dialog = new ValidationErrorDialog();
        Bundle args = new Bundle();
        // An empty list gives an empty array, which leaves the text view blank.
        String[] errorsArray = errors.toArray(new String[errors.size()]);
        args.putStringArray("Errors", errorsArray);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null click listener means the OK button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(getString(R.string.validation_dialog_ok), null);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_validation_error, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);

        StringBuilder stringBuilder = new StringBuilder();
        String[] errors = getArguments().getStringArray("Errors");
        for (String error : errors) {
            // Each error is followed by a newline, so ["A", "B"] becomes "A\nB\n", with a trailing
            // line break.
            stringBuilder.append(String.format("%s\n", error));
        }

        textView.setText(stringBuilder.toString());

        builder.setView(view);

        return builder.create();
    }

}
