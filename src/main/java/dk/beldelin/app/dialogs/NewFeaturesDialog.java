/*
 * Shows a dialog with one button, a headline and a web view that loads a bundled HTML file. Both
 * the headline and the file are built from fixed version values, and the view holder is recreated
 * on each onCreateDialog call.
 */
package dk.beldelin.app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import dk.beldelin.app.R;

public class NewFeaturesDialog extends DialogFragment {

	public ViewHolder viewHolder;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogContent = inflater.inflate(R.layout.dialog_new_features, null);

		// Creating view holder
		viewHolder = new ViewHolder(dialogContent);

		// Setting headline and load web text
		viewHolder.textHeadline.setText(String.format("Nyt i denne version (%s)", "1.43"));
		viewHolder.webFeatureList.loadUrl(String.format("file:///android_asset/versiontexts/%s.html", 143));

		// Even with a null listener, tapping the button still closes the dialog.
		alertDialogBuilder.setPositiveButton("Ok", null);
		alertDialogBuilder.setView(dialogContent);

		return alertDialogBuilder.create();

	}

	public class ViewHolder {

		public TextView textHeadline;

		public WebView webFeatureList;

		public ViewHolder(View view) {

			textHeadline = (TextView) view.findViewById(R.id.textNewFeaturesHeader);
			webFeatureList = (WebView) view.findViewById(R.id.webNewFeatures);

		}

	}

}
