/*
 * Shows a dialog with a single message and an OK button. newInstance stores the text in the
 * fragment arguments, and onCreateDialog reads it back into an inflated layout. An optional cancel
 * listener is passed to the builder and is also invoked on every dismissal.
 */
package dk.beldelin.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dk.beldelin.app.R;

public class AlertDialog extends StateLessDialog {

	public DialogInterface.OnCancelListener onCancelListener;

	public static AlertDialog newInstance(String message) {

		AlertDialog dialog = new AlertDialog();
		Bundle bundle = new Bundle();
		bundle.putString("Message", message);
		dialog.setArguments(bundle);

		return dialog;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity())
			.setPositiveButton(getString(R.string.dialog_ok), null);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogContent = inflater.inflate(R.layout.dialog_alert, null);

		TextView textView = (TextView) dialogContent.findViewById(R.id.textView);
		textView.setText(getArguments().getString("Message"));

		alertDialogBuilder.setOnCancelListener(onCancelListener);
		alertDialogBuilder.setView(dialogContent);

		return alertDialogBuilder.create();

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Calling the listener here means tapping OK, which only dismisses the dialog, also
		// reaches it, not just a back-press cancel.
		if(onCancelListener != null) {
			onCancelListener.onCancel(dialog);
		}

	}

}
