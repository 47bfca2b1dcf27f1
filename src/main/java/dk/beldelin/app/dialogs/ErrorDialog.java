/*
 * Displays an API error that is carried as a Parcelable in the arguments and read in onCreate.
 * onCreateDialog picks the text: the error's localized description when its flag allows it,
 * otherwise a fixed message chosen by error type. Both the OK button and a cancel hand the same
 * error object to the listener, so callers get one callback path for either way of closing.
 */
package dk.beldelin.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.model.dto.common.ApiError;

public class ErrorDialog extends StateLessDialog implements DialogInterface.OnClickListener {

	public ApiError apiError;

	public ErrorDialogListener listener;

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if(listener != null) {
			listener.onDialogDismissed(apiError);
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if(listener != null) {
			listener.onDialogDismissed(apiError);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The arguments must contain this key. Without an error object, onCreateDialog throws when
		// it reads the flag.
		apiError = getArguments().getParcelable("ApiError");

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());

		// Showing localized description or generic default error
		String message;

		if(apiError.showLocalizedDescription) {
			message = apiError.localizedDescription;
		} else {

			// Only type 4 has its own fixed text. Every other type, including unknown ones, falls
			// through to the generic message.
			switch(apiError.errorType) {

				case 4:
					message = "Elementet blev ikke fundet";
					break;

				default:
					message = "Ups, der skete en uventet fejl";
					break;

			}

		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogContent = inflater.inflate(R.layout.dialog_error, null);

		TextView textView = (TextView) dialogContent.findViewById(R.id.textView);
		textView.setText(message);

		alertDialogBuilder.setView(dialogContent);
		alertDialogBuilder.setPositiveButton("OK", this);
		return alertDialogBuilder.create();

	}

	public interface ErrorDialogListener {
		void onDialogDismissed(ApiError apiError);
	}

}
