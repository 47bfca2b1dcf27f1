/*
 * Edits a range facet with two free-text fields for from and to. getView fills the fields from
 * this facet's stored selection when that selection holds exactly two values. Ok sends both texts
 * through the activity callbacks, and reset clears the facet's selection. Search data events are
 * ignored, and each way out hides the keyboard after popping.
 */
package dk.beldelin.app.fragments.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.search.SearchResultAdapter;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.interfaces.ISearchState;
import dk.beldelin.app.model.dto.stream.FacetSelection;
import dk.beldelin.app.views.ClearableEditText;

import java.util.Arrays;

public class SearchFacetFromToFragment extends SearchFacetFragment {

    public ClearableEditText mEditTextFrom;
    public ClearableEditText mEditTextTo;

    public SearchFacetFromToFragment() {

    }

    @Override
    public View getView(LayoutInflater inflater) {

        View mainView = inflater.inflate(R.layout.fragment_search_facet_fromto, null);

        mainView.findViewById(R.id.btnOk).setOnClickListener(this);
        Button reset = (Button) mainView.findViewById(R.id.btnReset);
        reset.setOnClickListener(this);

        // The reset label comes from a format string, with the lowercased title as its argument.
        reset.setText(getStringSafe(R.string.facet_reset, title.toLowerCase()));


        mEditTextFrom = (ClearableEditText) mainView.findViewById(R.id.editTextFrom);
        mEditTextFrom.setIcon(R.drawable.ic_clear_black_24dp);


        mEditTextTo = (ClearableEditText) mainView.findViewById(R.id.editTextTo);
        mEditTextTo.setIcon(R.drawable.ic_clear_black_24dp);



        ISearchState searchState = getSearchState();
        FacetSelection selection = ((SearchResultAdapter) searchState).getFacetSelection(facetKey);
        // Only a two-value selection is read as from and to; a selection of any other size leaves
        // both fields as inflated.
        if (selection != null && selection.selections.size() == 2) {

            mEditTextFrom.setText(selection.selections.get(0));
            mEditTextTo.setText(selection.selections.get(1));
        }

        return mainView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnReset) {
            ((SearchFacetSelectionFragmentCallbacks)getActivity()).clearFacetSelection(facetKey);
            pop();
        } else if (v.getId() == R.id.btnOk) {

            SearchFacetSelectionFragmentCallbacks callback = (SearchFacetSelectionFragmentCallbacks)getActivity();

            String textFrom = mEditTextFrom.getText().toString();
            String textTo = mEditTextTo.getText().toString();

            // A selection is sent when at least one field has text, so a from of "100" with an
            // empty to gives ["100", ""] and keeps from at index 0 and to at index 1. When both
            // fields are blank nothing is sent, and the stored selection stays unchanged.
            if (!Helper.isNullOrWhitespace(textFrom) || !Helper.isNullOrWhitespace(textTo)) {
                FacetSelection selection = new FacetSelection(facetKey, Arrays.asList(textFrom, textTo));
                callback.onFacetSelected(facetKey, selection);
            }


            pop();
        } else {
            // Other clicks, such as the header's back button, only close the editor.
            pop();
        }
    }

    @Override
    public void onSearchDataChanged(ISearchState searchState) {

    }

    @Override
    public void onSearchLoading(ISearchState searchState) {
    }

    @Override
    public void pop() {
        super.pop();
        // The keyboard is dismissed after popping because a text field may still hold focus.
        Helper.dismissKeyboard(getActivity());
    }
}
