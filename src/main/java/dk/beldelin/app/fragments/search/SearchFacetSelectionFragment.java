/*
 * Lists the values of one facet bundle and applies the one the user taps. The list is refreshed in
 * onResume and on each search data change, and an "Alle" row with an empty key goes first unless
 * the facet key is -1 or -2. Tapping a row that has a key sends a one-value selection through the
 * activity callbacks. Tapping a row whose key is null or whitespace, such as "Alle", clears the
 * selection, and either way the editor closes.
 */
package dk.beldelin.app.fragments.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.search.FacetAdapter;
import dk.beldelin.app.adapters.search.SearchResultAdapter;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.interfaces.ISearchState;
import dk.beldelin.app.model.dto.stream.Facet;
import dk.beldelin.app.model.dto.stream.FacetBundle;
import dk.beldelin.app.model.dto.stream.FacetSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFacetSelectionFragment extends SearchFacetFragment implements AdapterView.OnItemClickListener {

    public FacetAdapter mAdapter;

    public SearchFacetSelectionFragment() {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The adapter is created empty here, before getView attaches it to the list, and
        // loadDataFromBundle later replaces its items.
        mAdapter = new FacetAdapter(new ArrayList<>(), getActivity().getLayoutInflater());
    }

    @Override
    public View getView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fragment_search_facet_select, null);

        ListView listView = (ListView)view.findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        return view;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDataItems directly, and that count includes the "Alle" row at index 0
        // when the row is present.
        Facet selectedFacet = mAdapter.mDataItems.get(position);

        SearchFacetSelectionFragmentCallbacks callback = (SearchFacetSelectionFragmentCallbacks)getActivity();

        // A blank key, as on the "Alle" row, means no filter, so the selection is cleared instead
        // of being set.
        if (!Helper.isNullOrWhitespace(selectedFacet.key)) {
            FacetSelection selection = new FacetSelection(facetKey, Arrays.asList(selectedFacet.key));
            callback.onFacetSelected(facetKey, selection);
        } else {
            callback.clearFacetSelection(facetKey);

        }

        pop();
    }

    @Override
    public void onSearchDataChanged(ISearchState searchState) {
        loadDataFromBundle(((SearchResultAdapter) searchState).getFacetBundle(facetKey));
    }

    @Override
    public void onSearchLoading(ISearchState searchState) {

    }

    @Override
    public void onResume() {
        super.onResume();

        loadDataFromBundle(((SearchResultAdapter)getSearchState()).getFacetBundle(facetKey));
    }

    public final void loadDataFromBundle(FacetBundle bundle) {

        if (bundle == null)
            return;

        // The list is copied so that inserting "Alle" leaves bundle.values unchanged.
        List<Facet> facets = new ArrayList<>(bundle.values);
        // Facet keys -1 and -2 get no "Alle" entry
        int key = bundle.facetKey.key;
        boolean withoutAllRow = key == -1 || key == -2;

        if (!withoutAllRow) {
            facets.add(0, new Facet("Alle", "", -1, new ArrayList<>()));
        }

        // The current choice is set before the notify call so that the redraw can mark it.
        mAdapter.selectedFacet = ((SearchResultAdapter)getSearchState()).getSelectedFacet(facetKey);
        mAdapter.mDataItems = facets;
        mAdapter.notifyDataSetChanged();
    }




}
