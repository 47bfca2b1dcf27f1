/*
 * Edits a classified attribute field by listing the attributes from the field definition. A tap
 * stores the chosen attribute's id as a string and closes the editor through done.
 */
package dk.beldelin.app.fragments.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.add.ClassifiedAttributeAdapter;
import dk.beldelin.app.model.dto.addedit.ClassifiedAttribute;
import dk.beldelin.app.model.local.addedit.ClassifiedAttributeDataField;
import dk.beldelin.app.views.SectionedListView;

public class EditClassifiedAttributeDataFieldFragment extends BaseEditDataFieldFragment<ClassifiedAttributeDataField> implements AdapterView.OnItemClickListener {

    public SectionedListView mListView;

    @Override
    public boolean storeData() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_attribute_data_field, container, false);

        mListView = (SectionedListView) view.findViewById(R.id.listView);

        mListView.setOnItemClickListener(this);
        // dataField must be set before the view is created, since the attribute list comes from
        // it.
        mListView.setAdapter(new ClassifiedAttributeAdapter(dataField.classifiedField.fieldDefinition.attributes, inflater));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long listViewId) {
        ClassifiedAttribute classifiedAttribute = (ClassifiedAttribute)mListView.getAdapter().getItem(position);
        int value = classifiedAttribute.id;

        // The numeric id is stored as text; for example, attribute id 42 becomes "42".
        dataField.classifiedField.value = String.valueOf(value);

        done();
    }
}
