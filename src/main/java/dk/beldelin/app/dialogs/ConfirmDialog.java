/*
 * Shows a yes/no prompt whose text is a title string. newInstance puts the title in the arguments,
 * and onCreate reads it back before the dialog is built. The listener is set on the instance
 * rather than stored in the arguments, so it does not survive the fragment being recreated. Yes
 * reports true; No and a cancel report false. Outside touches are ignored, and no title bar is
 * shown.
 */
package dk.beldelin.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import dk.beldelin.app.R;

public class ConfirmDialog extends StateLessDialog implements DialogInterface.OnClickListener {

    public ConfirmDialogListener onClickListener;

    public String title;

    /**
     * The negative button cannot reuse this class's onClick, which always reports true, so it gets
     * a separate listener that reports false.
     */
    public DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface d, int w) {
            if (onClickListener != null) {
                onClickListener.confirmDialogClosed(false);
            }
        }

    };

    public static ConfirmDialog newInstance(String title, ConfirmDialogListener onClickListener) {

        ConfirmDialog dialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        dialog.setArguments(bundle);
        dialog.onClickListener = onClickListener;

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (onClickListener != null) {
            onClickListener.confirmDialogClosed(false);
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (onClickListener != null) {
            onClickListener.confirmDialogClosed(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This is read in onCreate so the text is in place before onCreateDialog, which the
        // fragment calls afterwards.
        title = getArguments().getString("Title");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The button labels are literal strings, not string resources.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity())
                .setPositiveButton("Ja", this)
                .setNegativeButton("Nej", negativeListener);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_confirm, null);

        TextView textView = (TextView) dialogContent.findViewById(R.id.textView);
        textView.setText(title);

        alertDialogBuilder.setView(dialogContent);
        alertDialogBuilder.setOnCancelListener(this);

        Dialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false); //Prevent the dialog from dismissing when touched outside
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;

    }

    public interface ConfirmDialogListener {
        void confirmDialogClosed(boolean okPressed);
    }

}
