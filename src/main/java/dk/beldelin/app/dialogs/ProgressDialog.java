/*
 * Shows an indeterminate spinner with the Message argument as its text. Because the fragment is
 * made non-cancelable in onCreate, back presses do not close it, and only code can dismiss it.
 */
package dk.beldelin.app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

public class ProgressDialog extends StateLessDialog {

	public String mMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Setting default values
		setCancelable(false);

		// Reading out arguments
		mMessage = getArguments().getString("Message");

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());

		dialog.setIndeterminate(true);
		dialog.setMessage(mMessage);
		dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);

		return dialog;

	}

}
