/*
 * Edits a category field by listing the categories from the field's state. A tap stores the chosen
 * category and closes the editor through done, so storeData has nothing left to check.
 */
package dk.beldelin.app.fragments.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.model.dto.common.Category;
import dk.beldelin.app.model.local.addedit.CategoryDataField;

public class EditCategoryDataFieldFragment extends BaseEditDataFieldFragment<CategoryDataField> implements AdapterView.OnItemClickListener {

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

        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        // The adapter reads dataField.state.categories on every call, so dataField must be set
        // before the view is created. Item ids are category ids.
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return dataField.state.categories.size();
            }

            @Override
            public Category getItem(int position) {
                return dataField.state.categories.get(position);
            }

            @Override
            public long getItemId(int position) {
                return getItem(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Category category = getItem(position);

                // Reuses recycled rows and only inflates when none is offered.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.listitem_simple, parent, false);
                }

                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                textView.setText(category.name);

                return convertView;
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long listViewId) {
        Category category = (Category) mListView.getAdapter().getItem(position);

        // Overwrites any previous choice; done then reports the field and pops the editor.
        dataField.state.selectedCategory = category;

        done();
    }
}
