/*
 * Edits a whole-number field in a single text box that gets focus and the keyboard shortly after
 * the view is created. storeData rejects input longer than nine characters and otherwise parses it
 * and writes it to the field.
 */
package dk.beldelin.app.fragments.add;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.local.addedit.BaseNumberDataField;

public class EditIntegerDataFieldFragment extends BaseEditDataFieldFragment<BaseNumberDataField> {

    public EditText mEditText;

    @Override
    public boolean storeData() {
        String value = mEditText.getText().toString();

        // Nine digits at most is 999,999,999, below Integer.MAX_VALUE of 2,147,483,647, so parsing
        // cannot overflow. A ten-digit entry is refused with a toast, and storeData returns false.
        if (value.length() > 9) {
            Toast.makeText(getActivity(), "Tallet er for stort!", Toast.LENGTH_SHORT).show();
            return false;
        }

        Integer valueInt = Helper.tryParse(value);

        dataField.setValue(valueInt);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_string_data_field, container, false);

        mEditText = (EditText) view.findViewById(R.id.editText);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The key listener limits typing to the digits 0 to 9, so no sign or decimal point can be
        // entered.
        mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        Integer value = dataField.getValue();

        // Zero and null both leave the box empty, so the hint shows instead.
        if (value != null && value > 0) {
            String valueString = String.valueOf(value);
            mEditText.setText(valueString);
            // Puts the cursor after the existing number.
            mEditText.setSelection(valueString.length());
        }

        mEditText.setHint(dataField.getHint());

        // The 100 ms delay lets the view attach before focus is requested and the keyboard is
        // shown.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();

                Helper.requestFocusAndShowKeyboard(getActivity(), mEditText);
            }
        }, 100);

        return view;
    }
}
