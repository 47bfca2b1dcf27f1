/*
 * Shows an activity's data fields as rows in a list, with a subclass hook that adds header and
 * footer views before the adapter is attached. The hosting activity must implement
 * OnDataFieldSelectedListener, and every row tap is passed to it. Boolean rows are toggled in
 * place instead of opening an editor. A back stack listener, registered with the view and removed
 * with it, redraws the rows whenever a pushed editor is popped, so edited values appear at once.
 */
package dk.beldelin.app.fragments.add;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.add.DataFieldListAdapter;
import dk.beldelin.app.fragments.SiteSpecificFragment;
import dk.beldelin.app.model.local.addedit.BooleanDataField;
import dk.beldelin.app.model.local.addedit.DataField;

import java.util.ArrayList;

public abstract class BaseDataFieldListFragment extends SiteSpecificFragment implements AdapterView.OnItemClickListener, DataFieldListAdapter.DataFieldListAdapterListener {

    public ListView mListView;
    public OnDataFieldSelectedListener mListener;
    public DataFieldListAdapter mDataFieldListAdapter;
    public FragmentManager.OnBackStackChangedListener mBackStackChangedListener;

    /**
     * Creates the adapter lazily with an empty list and makes this fragment its listener. The same
     * instance is reused across view recreation, so its items survive while the fragment lives.
     */
    public DataFieldListAdapter getListAdapter(Activity activity) {
        if (mDataFieldListAdapter == null) {
            mDataFieldListAdapter = new DataFieldListAdapter(new ArrayList<DataField>(), activity.getLayoutInflater());
            mDataFieldListAdapter.mListener = this;
        }
        return mDataFieldListAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast at attach time if the host activity does not implement the callback
            // interface.
            mListener = (OnDataFieldSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDataFieldSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);

        mListView = (ListView) view.findViewById(R.id.listView);

        mListView.setOnItemClickListener(this);

        // Subclasses add header and footer views here, before setAdapter, because older Android
        // versions reject addHeaderView after an adapter has been set.
        listViewReady(mListView, inflater);

        mListView.setAdapter(getListAdapter(getActivity()));

        // Refreshes the rows whenever the back stack changes, so a value edited in a pushed editor
        // shows once that editor is popped. Removed again with the view.
        mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (mDataFieldListAdapter != null) {
                    mDataFieldListAdapter.notifyDataSetChanged();
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);

        return view;
    }

    public abstract void listViewReady(ListView listView, LayoutInflater inflater);

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so no callbacks reach a detached activity; onItemClick checks for null.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the list's own adapter, not mDataFieldListAdapter, so positions
        // already allow for any header views a subclass added.
        DataField dataField = (DataField) mListView.getAdapter().getItem(position);

        // A boolean field flips its checked state here, and the listener is still notified
        // afterwards.
        if (dataField instanceof BooleanDataField) {
            BooleanDataField booleanDataField = (BooleanDataField) dataField;
            booleanDataField.setChecked(!booleanDataField.isChecked());
            mDataFieldListAdapter.notifyDataSetChanged();
        }

        if (mListener != null) {
            mListener.onDataFieldSelected(dataField);
        }
    }

    public abstract void onDataFieldsChanged();

    public interface OnDataFieldSelectedListener {
        void onDataFieldSelected(DataField dataField);
        void onRequestDelete();
    }
}
