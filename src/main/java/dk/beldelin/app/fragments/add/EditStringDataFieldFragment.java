/*
 * Edits one string field in a single EditText, shaped by the field's flags: multi-line fields get
 * at least ten lines, and other fields are held to one line, with a phone keypad when requested.
 * The current value is shown with the caret at its end, the keyboard is opened shortly after
 * creation, and storeData copies the text back into the field.
 */
package dk.beldelin.app.fragments.add;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.local.addedit.BaseStringDataField;

/**
 * Fragment to edit a string type field.
 */
public class EditStringDataFieldFragment extends BaseEditDataFieldFragment<BaseStringDataField> {

    public EditText mEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_string_data_field, container, false);

        mEditText = (EditText)v.findViewById(R.id.editText);
        // Multi-line fields get a minimum of ten lines; every other field is forced to a single
        // line.
        if (dataField.multiLine)
            mEditText.setMinLines(10);
        else {
            mEditText.setMaxLines(1);
            mEditText.setLines(1);
            mEditText.setSingleLine();
        }
        if (dataField.phoneNumber)
            mEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        mEditText.setHint(dataField.getHint());
        String currentValue = dataField.getValue();
        mEditText.setText(currentValue);
        // Places the caret after the last character so typing appends to the existing value.
        mEditText.setSelection(currentValue.length());
        // Focus and the keyboard are requested 100 ms later, once the view has been attached and
        // laid out.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();
                Helper.requestFocusAndShowKeyboard(getActivity(),
                        mEditText);
            }
        }, 100);
        return v;
    }

    @Override
    public boolean storeData() {
        // Always accepts the edit and replaces the field's value with the current text, which may
        // be empty.
        dataField.setValue(mEditText.getText().toString());
        return true;
    }
}
