package dk.beldelin.app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that passes the chosen date on to mListener; with no listener set, the choice is
 * dropped.
 */
public class PickDateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public DatePickerDialog.OnDateSetListener mListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Getting a Calendar instance to default the date picker
		Calendar calendar = Calendar.getInstance();
		// Defaults to today. Calendar.MONTH is zero-based (January is 0), the same as
		// DatePickerDialog expects.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Lastly, we create a new DatePickerDialog
		return new DatePickerDialog(getActivity(), this, year, month, day);

	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {

		// Calling callback if not null
		if(mListener != null) {
			// Values are forwarded unchanged, so the month stays zero-based.
			mListener.onDateSet(view, year, month, day);
		}

	}

}
