/*
 * Shows a yes/no prompt whose text is a string resource id that onCreate reads from the arguments
 * before onCreateDialog builds the views. The positive button reports true to the listener, while
 * the negative button and a cancel both report false. Touches outside the dialog do not close it,
 * and its window has no title bar.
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

public class BuyVipSubscriptionDialog extends StateLessDialog implements DialogInterface.OnClickListener {

	public ConfirmDialogListener onClickListener;

	public int stringMessageResId;

	/**
	 * This needs its own listener because the fragment's onClick is bound to the positive button
	 * and always reports true. This one reports false.
	 */
	public DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface d, int w) {
			if(onClickListener != null) {
				onClickListener.confirmDialogClosed(false);
			}
		}

	};

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if(onClickListener != null) {
			onClickListener.confirmDialogClosed(false);
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if(onClickListener != null) {
			onClickListener.confirmDialogClosed(true);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The arguments must hold this key as a string resource id. When the key is absent, getInt
		// yields 0, and setText then throws because no such resource exists.
		stringMessageResId = getArguments().getInt("StringMessageResId");

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity())
			.setPositiveButton(R.string.dialog_buyvipsubscription_positive, this)
			.setNegativeButton(R.string.dialog_buyvipsubscription_negative, negativeListener);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogContent = inflater.inflate(R.layout.dialog_confirm, null);

		TextView textView = (TextView) dialogContent.findViewById(R.id.textView);
		textView.setText(stringMessageResId);

		alertDialogBuilder.setView(dialogContent);
		alertDialogBuilder.setOnCancelListener(this);

		Dialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false); //Prevent the dialog from dismissing when touched outside
        // This runs after create() but before the dialog is shown, because window features can
        // only be requested before the content view is installed.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return  dialog;

	}

	public interface ConfirmDialogListener {
		void confirmDialogClosed(boolean okPressed);
	}

}
