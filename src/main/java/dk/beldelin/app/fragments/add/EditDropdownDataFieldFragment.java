/*
 * Edits a dropdown field by listing its choices. A tap stores the chosen text and closes the
 * editor through done.
 */
package dk.beldelin.app.fragments.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dk.beldelin.app.R;
import dk.beldelin.app.model.local.addedit.DropdownDataField;

public class EditDropdownDataFieldFragment extends BaseEditDataFieldFragment<DropdownDataField> implements AdapterView.OnItemClickListener {

    public ListView mListView;

    @Override
    public boolean storeData() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_dropdown_data_field, container, false);

        mListView = (ListView) view.findViewById(R.id.listView);

        mListView.setOnItemClickListener(this);
        // ArrayAdapter shows each choice's toString() on a single-line platform row.
        mListView.setAdapter(new ArrayAdapter(getActivity(),
                android.R.layout.simple_list_item_1,
                dataField.choices));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored value is the item's toString(), the same text shown in the row.
        dataField.value = mListView.getAdapter().getItem(position).toString();

        done();
    }
}
