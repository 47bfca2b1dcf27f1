/*
 * Acts as the right-hand filter drawer of the search result screen. It lists the facet bundles of
 * the current search, shows the hit count and section name, and opens an editor for a tapped
 * bundle in its child fragment manager. While attached it listens for search data: onSearchLoading
 * shows a loading overlay, and onSearchDataChanged refills the list and hides that overlay. The
 * host has to set mDrawerLayout and register this fragment as its drawer listener. When the drawer
 * closes, any open editor is popped.
 */
package dk.beldelin.app.fragments.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.search.SearchResultActivity;
import dk.beldelin.app.adapters.search.FacetBundleAdapter;
import dk.beldelin.app.adapters.search.SearchDataListener;
import dk.beldelin.app.adapters.search.SearchResultAdapter;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.fragments.BaseFragment;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.interfaces.ISearchState;
import dk.beldelin.app.model.dto.search.SearchResult;
import dk.beldelin.app.model.dto.stream.FacetBundle;

import java.util.ArrayList;

public class SearchFilterDrawerFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        SearchDataListener, DrawerLayout.DrawerListener,
        View.OnClickListener {

    /**
     * Set from outside this class, and used by show and by the done button.
     */
    public DrawerLayout mDrawerLayout;
    public FacetBundleAdapter mAdapter;
    public TextView mTextViewSection;
    public TextView mTextViewCount;
    public RelativeLayout mLoadingSpinner;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SearchResultActivity) getActivity()).searchDataListeners.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((SearchResultActivity) getActivity()).searchDataListeners.remove(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_search_filter_drawer, container);

        // The adapter starts empty, and onSearchDataChanged replaces its items.
        mAdapter = new FacetBundleAdapter(new ArrayList<FacetBundle>(), getActivity().getLayoutInflater());

        ListView listView = (ListView) mainView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        mTextViewSection = (TextView) mainView.findViewById(R.id.textViewSection);
        mTextViewCount = (TextView) mainView.findViewById(R.id.textViewCount);


        mLoadingSpinner = (RelativeLayout) mainView.findViewById(R.id.loadingOverlay);


        mainView.findViewById(R.id.buttonReset).setOnClickListener(this);
        mainView.findViewById(R.id.buttonDone).setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonReset) {


            // Reset first asks for confirmation, and only a yes answer clears anything.
            ConfirmDialog.newInstance("Vil du nulstille alle dine søgeindstillinger", new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void confirmDialogClosed(boolean yes) {
                    if (yes) {
                        SearchResultAdapter adapter = ((SearchResultActivity) getActivity()).mAdapter;

                        // The facet selections and the search text are both cleared before
                        // refresh, so the new search uses neither of them.
                        adapter.mFacetSelections.clear();

                        // Clear search text
                        ((SearchResultActivity) adapter.mSearchResultAdapterQueryStringStateHandler).mSearchView.setText("");

                        adapter.refresh();
                    }
                }
            }).show(getChildFragmentManager(), "ConfirmDialog");
        }

        // The two button ids differ, so at most one of these branches runs even without an else.
        if (v.getId() == R.id.buttonDone) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the adapter's current bundle list directly.
        FacetBundle bundle = mAdapter.mDataItems.get(position);
        openFacetBundle(bundle);

    }

    @Override
    public void onSearchDataChanged(ISearchState searchState) {

        // The adapter gets the new state and bundle list before the notify call redraws the rows.
        mAdapter.searchState = searchState;
        mAdapter.mDataItems = ((SearchResultAdapter) searchState).getFacetBundles();
        mAdapter.notifyDataSetChanged();

        SearchResult searchResult = ((SearchResultAdapter) searchState).mSearchResult;
        long count;
        // With no result yet the count is 0. A count of 1 uses total_hits, while 0 or 5 use
        // total_hits_plural.
        if (searchResult == null) {
            count = 0L;
        } else {
            count = searchResult.totalHits;
        }
        if (count == 1) {
            mTextViewCount.setText(getStringSafe(R.string.total_hits, count));
        } else {
            mTextViewCount.setText(getStringSafe(R.string.total_hits_plural, count));
        }


        // The section label is the toString of the adapter's object type.
        mTextViewSection.setText(((SearchResultAdapter) searchState).mObjectType.toString());


        // The overlay is hidden only when data arrives, after onSearchLoading has shown it.
        mLoadingSpinner.setVisibility(View.GONE);


    }

    @Override
    public void onSearchLoading(ISearchState searchState) {
        mLoadingSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the editor class from the bundle's facet type and adds it under the "facetselect" tag.
     */
    public final void openFacetBundle(FacetBundle bundle) {

        FragmentManager fm = getChildFragmentManager();

        // While an editor with this tag is present, further taps open nothing.
        Fragment fragment = fm.findFragmentByTag("facetselect");

        if (fragment == null) {
            SearchFacetFragment facetFragment = null;
            // 1 = selection, 2 = interval, 3 = from/to
            switch (bundle.facetType.type) {
                case 1:
                    facetFragment = new SearchFacetSelectionFragment();
                    facetFragment.setArguments(SearchFacetSelectionFragment.getArgs(bundle));
                    break;
                case 2: {
                    facetFragment = new SearchFacetIntervalFragment();
                    facetFragment.setArguments(SearchFacetIntervalFragment.getArgs(bundle));
                    break;
                }
                case 3: {
                    facetFragment = new SearchFacetFromToFragment();
                    facetFragment.setArguments(SearchFacetFromToFragment.getArgs(bundle));
                    break;
                }
                // Unknown facet types open no editor.
                default:
                    break;

            }

            if (facetFragment != null) {
                // Added to the back stack, so the back button and onDrawerClosed can remove the
                // editor and return to the list, and tagged, so a second tap opens no second one.
                fm.beginTransaction().add(R.id.container, facetFragment, "facetselect").addToBackStack("facetselect").commit();
            }
        }
    }

    public void show() {
        // Opens at the right edge, the same gravity the done button closes.
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Logs a tracking event each time the drawer finishes opening.
        TrackingHelper.trackEvent(BeldelinApplication.instance, "Søgning", "Vis", "Tilpas-menu");
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        FragmentManager fm = getChildFragmentManager();

        // Pops the open editor, and the count check skips the pop when no editor is on the stack.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }


}
