/*
 * Shows the editor screen for one search facet. It reads a title and a facet key from its
 * arguments, then puts a view built by the subclass under a header that has a back button and the
 * title. While attached, it is registered with the hosting SearchResultActivity as a search data
 * listener. getArgs writes the "Title" and "FacetKey" entries that onCreate reads back. Subclasses
 * report choices by casting the activity to SearchFacetSelectionFragmentCallbacks, and they leave
 * through pop.
 */
package dk.beldelin.app.fragments.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.search.SearchResultActivity;
import dk.beldelin.app.adapters.search.SearchDataListener;
import dk.beldelin.app.fragments.BaseFragment;
import dk.beldelin.app.interfaces.ISearchState;
import dk.beldelin.app.model.dto.stream.FacetBundle;
import dk.beldelin.app.model.dto.stream.FacetKey;
import dk.beldelin.app.model.dto.stream.FacetSelection;

public abstract class SearchFacetFragment extends BaseFragment implements View.OnClickListener, SearchDataListener {

    public String title;
    public FacetKey facetKey;

    public interface SearchFacetSelectionFragmentCallbacks {
        void onFacetSelected(FacetKey facetKey, FacetSelection facetSelection);
        void clearFacetSelection(FacetKey facetKey);
    }


    public SearchFacetFragment() {

    }


    /**
     * Only the integer key of the facet key is stored, and onCreate builds a new FacetKey from it.
     */
    public static Bundle getArgs(FacetBundle facetBundle) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", facetBundle.title);
        bundle.putInt("FacetKey", facetBundle.facetKey.key);
        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registration comes after super.onAttach so that getActivity returns the host, and the
        // cast requires that host to be a SearchResultActivity.
        super.onAttach(activity);
        ((SearchResultActivity)getActivity()).searchDataListeners.add(this);
    }

    @Override
    public void onDetach() {
        // Removing the listener here stops the activity from calling back into a fragment that has
        // left it.
        super.onDetach();
        ((SearchResultActivity)getActivity()).searchDataListeners.remove(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set with getArgs before creation; without them getArguments
        // returns null and this line throws.
        title = getArguments().getString("Title");
        facetKey = new FacetKey(getArguments().getInt("FacetKey"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.fragment_search_facet, null);

        mainView.findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView)mainView.findViewById(R.id.textViewTitle)).setText(title);

        // title and facetKey are already set by onCreate when the subclass builds its body.
        View facetView = getView(inflater);

        facetView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mainView.addView(facetView);


        return mainView;
    }

    /**
     * Called once on each onCreateView to build the facet-specific body below the header.
     */
    public abstract View getView(LayoutInflater inflater);


    @Override
    public void onClick(View v) {
        // The base class registers only the back button, so any click leaves the editor.
        pop();
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }


    /**
     * The activity's adapter serves as the shared search state, and subclasses cast it back to
     * SearchResultAdapter.
     */
    public ISearchState getSearchState() {
        return ((SearchResultActivity) getActivity()).mAdapter;
    }
}
