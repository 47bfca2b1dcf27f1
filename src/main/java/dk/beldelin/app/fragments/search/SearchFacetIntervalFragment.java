/*
 * Picks a range for a facet with two spinners that are filled from this facet's bundle in the
 * search state. The spinners are filled in onResume and again on each search data change, and each
 * fill reapplies the stored two-value selection. Ok sends the keys of both chosen facets as the
 * selection, and reset clears it. The from spinner lists the bundle's values in reverse order,
 * while the to spinner keeps their original order.
 */
package dk.beldelin.app.fragments.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.search.SearchResultAdapter;
import dk.beldelin.app.interfaces.ISearchState;
import dk.beldelin.app.model.dto.stream.Facet;
import dk.beldelin.app.model.dto.stream.FacetBundle;
import dk.beldelin.app.model.dto.stream.FacetSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchFacetIntervalFragment extends SearchFacetFragment {

    public Spinner mSpinnerFrom;
    public Spinner mSpinnerTo;

    public SearchFacetIntervalFragment() {

    }

    @Override
    public View getView(LayoutInflater inflater) {

        View mainView = inflater.inflate(R.layout.fragment_search_facet_interval, null);

        mainView.findViewById(R.id.btnOk).setOnClickListener(this);
        Button reset = (Button) mainView.findViewById(R.id.btnReset);
        reset.setOnClickListener(this);

        reset.setText(getStringSafe(R.string.facet_reset, title.toLowerCase()));


        mSpinnerFrom = (Spinner) mainView.findViewById(R.id.spinnerFrom);
        mSpinnerTo = (Spinner) mainView.findViewById(R.id.spinnerTo);

        // The spinners start without an adapter, and loadDataFromBundle fills them once a bundle
        // is available.
        return mainView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnReset) {
            ((SearchFacetSelectionFragmentCallbacks)getActivity()).clearFacetSelection(facetKey);
            pop();
        } else if (v.getId() == R.id.btnOk) {

            SearchFacetSelectionFragmentCallbacks callback = (SearchFacetSelectionFragmentCallbacks)getActivity();

            Facet from = (Facet) mSpinnerFrom.getSelectedItem();
            Facet to = (Facet) mSpinnerTo.getSelectedItem();
            // Without a bundle the spinners are empty, so there is nothing to select.
            if (from == null || to == null) {
                pop();
                return;
            }

            // Keys are stored from first and to second, the order that loadDataFromBundle reads
            // back.
            FacetSelection selection = new FacetSelection(facetKey, Arrays.asList(from.key, to.key));
            callback.onFacetSelected(facetKey, selection);
            pop();
        } else {
            pop();
        }
    }

    @Override
    public void onSearchDataChanged(ISearchState searchState) {
        // Refilling on each change makes the options follow the latest search result, with the
        // stored choice reapplied.
        loadDataFromBundle(((SearchResultAdapter)searchState).getFacetBundle(facetKey));
    }

    @Override
    public void onSearchLoading(ISearchState searchState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the spinners are filled from data that is already loaded, since no change
        // event may follow the recreation of the view.
        loadDataFromBundle(((SearchResultAdapter)getSearchState()).getFacetBundle(facetKey));
    }

    public final void loadDataFromBundle(FacetBundle bundle) {

        // When this facet key has no bundle, the spinners keep whatever they showed before.
        if (bundle == null)
            return;

        // The values are copied before reversing so that bundle.values keeps its order for the to
        // spinner; values [a, b, c] appear as c, b, a under from and as a, b, c under to.
        List<Facet> facetsFrom = new ArrayList<>(bundle.values);
        Collections.reverse(facetsFrom);
        mSpinnerFrom.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, facetsFrom));
        mSpinnerTo.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, bundle.values));

        ISearchState searchState = getSearchState();
        FacetSelection selection = ((SearchResultAdapter) searchState).getFacetSelection(facetKey);
        if (selection != null && selection.selections.size() == 2) {

            String from = selection.selections.get(0);
            String to = selection.selections.get(1);
            // The from index is looked up in the reversed list because that list backs the from
            // spinner; a stored key "a" in [c, b, a] gives index 2.
            mSpinnerFrom.setSelection(findIndexOf(from, facetsFrom));
            mSpinnerTo.setSelection(findIndexOf(to, bundle.values));
        }
    }

    /**
     * Does a linear search by key and returns the first match. When no facet has the key it
     * returns 0, so the spinner falls back to its first item.
     */
    public final int findIndexOf(String key, List<Facet> facets) {
        for (int i = 0; i < facets.size(); i++) {
            if(facets.get(i).key.equals(key)) {
                return i;
            }
        }

        return 0;
    }

}
