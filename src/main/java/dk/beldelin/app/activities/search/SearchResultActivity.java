/*
 * Shows search results as an infinitely scrolling list, driven by a SearchResultAdapter that the
 * activity sets up from intent extras and saved state. The query comes from a clearable text field
 * in the action bar. Submitting, clearing, pulling to refresh, sorting, tapping the empty-state
 * text and changing facets all end in the adapter's refresh or clearAndLoad. The adapter reports
 * its progress through onStateChanged. There the activity toggles the spinners, the footer and the
 * empty-state text, stores successful keyword searches per site in SearchService, rebuilds the
 * facet tabs and notifies the registered SearchDataListeners. Tabs open the right-hand filter
 * drawer fragment, whose facet choices come back through onFacetSelected and clearFacetSelection.
 */
package dk.beldelin.app.activities.search;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.SiteSpecificActivity;
import dk.beldelin.app.adapters.InfiniteScrollAdapter;
import dk.beldelin.app.adapters.search.SearchDataListener;
import dk.beldelin.app.adapters.search.SearchResultAdapter;
import dk.beldelin.app.controllers.SearchService;
import dk.beldelin.app.fragments.search.SearchFacetFragment;
import dk.beldelin.app.fragments.search.SearchFilterDrawerFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.misc.Font;
import dk.beldelin.app.misc.TypefaceSpan;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.search.SortType;
import dk.beldelin.app.model.dto.stream.FacetBundle;
import dk.beldelin.app.model.dto.stream.FacetKey;
import dk.beldelin.app.model.dto.stream.FacetSelection;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.local.ui.Search;
import dk.beldelin.app.model.local.ui.Tab;
import dk.beldelin.app.views.BeldelinListView;
import dk.beldelin.app.views.BeldelinTabs;
import dk.beldelin.app.views.ClearableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity registers itself as each of these listeners in onCreate, except the facet-fragment
 * callbacks, which nothing in this class registers.
 */
public class SearchResultActivity extends SiteSpecificActivity implements
        TextView.OnEditorActionListener,
        InfiniteScrollAdapter.InfiniteScrollAdapterListener,
        AdapterView.OnItemClickListener,
        ClearableEditText.Listener,
        SearchFacetFragment.SearchFacetSelectionFragmentCallbacks,
        PopupMenu.OnMenuItemClickListener,
        BeldelinTabs.OnTabClickedListener<FacetBundle>,
        SwipeRefreshLayout.OnRefreshListener,
        BeldelinListView.BeldelinListViewListener,
        SearchResultAdapter.SearchResultAdapterQueryStringStateHandler,
        View.OnClickListener
{
    /**
     * These listeners get onSearchLoading when a new search or refresh starts and
     * onSearchDataChanged when loading ends; nothing in this class adds entries, so they are
     * registered from outside.
     */
    public List<SearchDataListener> searchDataListeners = new ArrayList<>(2);

    /**
     * The drawer fragment's mDrawerLayout is assigned in onCreate, so onBackPressed and
     * onTabClicked depend on onCreate having run.
     */
    public SearchFilterDrawerFragment mFilterDrawerFragment;

    public BeldelinListView mListView;
    public ProgressBar mLoadingSpinner;
    public TextView mTextViewNoContent;
    public ClearableEditText mSearchView;
    public SwipeRefreshLayout mPullToRefreshLayout;
    /**
     * Both views belong to the footer layout appended to the list: a text view for after the last
     * page and a spinner shown while more items load.
     */
    public View mTextViewFooter, mSpinnerFooter;

    public BeldelinTabs<FacetBundle> mTabs;

    public SearchResultAdapter mAdapter;

    public Button mButtonToTop;
    /**
     * Null until the first scroll that passes the threshold in onScroll, so that first scroll
     * always counts as a change of direction.
     */
    public BeldelinListView.ScrollDirection previousScrollDirection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate; a missing ObjectType defaults to 1 and a
        // missing ShowDrawer to false.
        String queryString = getIntent().getStringExtra("SearchQuery");
        ObjectType objectType = new ObjectType(getIntent().getIntExtra("ObjectType", 1));
        boolean showDrawer = getIntent().getBooleanExtra("ShowDrawer", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // The fragment must be declared in this layout under this id; it receives the DrawerLayout
        // and listens to that layout's open and close events.
        mFilterDrawerFragment = (SearchFilterDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.filter_drawer_right);
        mFilterDrawerFragment.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFilterDrawerFragment.mDrawerLayout.setDrawerListener(mFilterDrawerFragment);

        mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);

        mButtonToTop = (Button) findViewById(R.id.btnGoToTop);
        mButtonToTop.setText(getString(R.string.stream_gototop));
        // The cast assumes the button sits in a RelativeLayout; the top margin becomes 20 dp in
        // pixels and the other three margins are set to 0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButtonToTop.getLayoutParams();
        layoutParams.setMargins(0, Helper.getPixelsFromDp(20), 0, 0);
        mButtonToTop.setLayoutParams(layoutParams);

        mButtonToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row and hides the button; onScroll shows it again on
                // the next upward scroll of more than 5 pixels.
                mListView.setSelection(0);
                mButtonToTop.setVisibility(View.INVISIBLE);
            }
        });

        // The search field is inflated into a custom action bar view; the activity handles both
        // its clear event and the keyboard's search action.
        View customView = getLayoutInflater().inflate(R.layout.actionbar_search, null);
        mSearchView = (ClearableEditText) customView.findViewById(R.id.editText);
        mSearchView.setListener(this);
        mSearchView.setOnEditorActionListener(this);
        addCustomActionBarView(customView);

        // The first sort type available for the object type and site becomes the initial sort, so
        // getSortTypes has to return at least one entry.
        List<SortType> sortTypes = SearchResultAdapter.getSortTypes(objectType, getSiteSetting());
        SortType preferedSortType = sortTypes.get(0);

        mAdapter = new SearchResultAdapter(this, 30, mSiteId, objectType, preferedSortType, this, getSiteSetting(), getLayoutInflater());

        // The text is set before any load starts, because the adapter reads the query back through
        // getQueryString when it searches.
        mSearchView.setText(queryString);

        mListView = (BeldelinListView) findViewById(android.R.id.list);
        mLoadingSpinner = (ProgressBar) findViewById(R.id.loadingSpinner);

        mTextViewNoContent = (TextView) findViewById(R.id.textViewNoContent);

        mTextViewNoContent.setOnClickListener(this);
        // The empty-state text is the no-results line in the light font, then a blank line and a
        // reset hint in the medium font. If strNoList had 10 characters, the light span would
        // cover 0 to 10 and the medium span 10 to the end, including both newlines.
        String strNoList = getString(R.string.no_results);
        String strNoListReset = "\n\n" + getString(R.string.no_results_reset);

        Font fontNormal = Font.Light;
        Font fontMedium = Font.Medium;

        String completeText = strNoList + strNoListReset;
        SpannableString ss = new SpannableString(completeText);
        ss.setSpan(new TypefaceSpan(this, fontNormal), 0, strNoList.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new TypefaceSpan(this, fontMedium), strNoList.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        mTextViewNoContent.setText(ss);

        mListView.setOnItemClickListener(this);
        // Adds the activity to the list view's own listener list, which is how onScroll gets
        // called.
        mListView.mListeners.add(this);

        mTabs = new BeldelinTabs<>(this);
        mTabs.setTabClickedListener(this);
        ((FrameLayout)findViewById(R.id.containerHeader)).addView(mTabs);
        // The tabs are not selectable, so a click only triggers onTabClicked to open the drawer.
        mTabs.setSelectable(false);

        // setTabs reads the adapter's facet selections and bundles, so it has to run after the
        // adapter exists; onStateChanged rebuilds the tabs after each load.
        setTabs();

        View footerView =  getLayoutInflater().inflate(R.layout.view_footer_spinner, null);
        mTextViewFooter = footerView.findViewById(R.id.textViewFooter);
        mSpinnerFooter = footerView.findViewById(R.id.spinnerFooter);
        // The footer is added before setAdapter and passed false, so it cannot be selected or
        // clicked like a result row.
        mListView.addFooterView(footerView, null, false);

        mListView.setAdapter(mAdapter);

        if (getIntent().hasExtra("FacetSelections"))
        {
            // Facet selections from the intent are applied first; selections from saved state are
            // applied afterwards.
            ArrayList<FacetSelection> selections = getIntent().getParcelableArrayListExtra("FacetSelections");
            for(FacetSelection selection : selections)
            {
                mAdapter.setFacetSelection(selection.facetKey, selection);
            }
        }

        // On recreation, the saved query, object type code and facet selections replace the values
        // from the intent. The object type is written straight into the existing adapter.
        if(savedInstanceState != null) {
            queryString = savedInstanceState.getString("SearchQuery");
            mSearchView.setText(queryString);
            mAdapter.mObjectType = new ObjectType(savedInstanceState.getInt("ObjectType"));

            ArrayList<FacetSelection> selections = savedInstanceState.getParcelableArrayList("FacetSelections");
            for(FacetSelection selection : selections)
            {
                mAdapter.setFacetSelection(selection.facetKey, selection);
            }
        }

        // A single load starts after all configuration, so the first request uses the final query,
        // type and facets.
        mAdapter.clearAndLoad();

        if(showDrawer) {
            mFilterDrawerFragment.show();
            // Removing the extra stops the drawer from opening again when the same intent is
            // delivered after a recreation.
            getIntent().removeExtra("ShowDrawer");
        }

        // The screen name is built from the intent's object type, even when saved state restored a
        // different one.
        trackScreenView(String.format("Søgning/SRP/%s", objectType.toString()), getSiteSetting());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAdapter != null) {
            // Ad views are released only if the adapter was created.
            mAdapter.destroyAdViews();
        }
    }

    @Override
    public void onClearText() {
        // Clearing the field reruns the search with the empty query and keeps the keyboard shown
        // for new input.
        mAdapter.refresh();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchView, 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action is consumed; any other action returns false, so the default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Helper.dismissKeyboard(this);
            mAdapter.refresh();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open right-hand filter drawer; the activity is left only when the
        // drawer is already closed.
        DrawerLayout drawerLayout = mFilterDrawerFragment.mDrawerLayout;
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.textViewNoContent:
                // Tapping the empty-state text drops every facet and the query text, then
                // refreshes, which runs an unfiltered search.
                mAdapter.mFacetSelections.clear();
                ((SearchResultActivity)(mAdapter.mSearchResultAdapterQueryStringStateHandler)).mSearchView.setText("");
                mAdapter.refresh();
                break;
            default:
                break;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_search) {
            Helper.dismissKeyboard(this);

            mAdapter.refresh();
            return true;
        }
        else if(item.getItemId() == R.id.action_sort) {
            PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.action_sort));

            // The map is rebuilt each time the popup opens, keyed by this popup's menu items. It
            // uses the adapter's current object type, which may differ from the intent's after a
            // restore.
            SortActionsMap.clear();
            for(SortType sortType : SearchResultAdapter.getSortTypes(mAdapter.mObjectType, getSiteSetting())) {
                SortActionsMap.put(popupMenu.getMenu().add(sortType.name), sortType);
            }

            popupMenu.setOnMenuItemClickListener(this);

            popupMenu.show();

            trackEvent("Søgning", "Vis", "Sorter");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Links each sort popup item to its SortType; onMenuItemClick returns false for items missing
     * from it.
     */
    public Map<MenuItem, SortType> SortActionsMap = new HashMap<>();
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        SortType sortType = SortActionsMap.get(item);
        if(sortType != null){
            // The new sort is stored on the adapter before the refresh, so the reload already uses
            // it.
            mAdapter.mSortType = sortType;
            mAdapter.refresh();
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same three keys are read back in onCreate; the facet map's values are copied into an
        // ArrayList so they can be put in the bundle as parcelables.
        outState.putString("SearchQuery", getQueryString());
        outState.putInt("ObjectType", mAdapter.mObjectType.type);
        outState.putParcelableArrayList("FacetSelections", new ArrayList<>(mAdapter.mFacetSelections.values()));
    }

    @Override
    public void clearFacetSelection(FacetKey facetKey) {
        // Each facet change is followed by clearAndLoad, so results reload from the start with the
        // new filter.
        mAdapter.clearFacetSelection(facetKey);
        mAdapter.clearAndLoad();
    }

    @Override
    public void onFacetSelected(FacetKey facetKey, FacetSelection facetSelection) {
        mAdapter.setFacetSelection(facetKey, facetSelection);
        mAdapter.clearAndLoad();
    }

    public String getQueryString() {
        // The live field text is used both as the adapter's query and as the keyword for stored
        // searches.
        return mSearchView.getText().toString();
    }

    @Override
    public void onTabClicked(Tab<FacetBundle> tab) {
        // Only the leading drawer tab has a null item, so it just opens the drawer; every other
        // tab also opens its facet bundle.
        if(tab.item != null) {
            mFilterDrawerFragment.show();
            mFilterDrawerFragment.openFacetBundle(tab.item);
        }
        else {
            mFilterDrawerFragment.show();
        }
    }

    public final void setTabs()
    {
        ArrayList<Tab<FacetBundle>> facetBundles = new ArrayList<Tab<FacetBundle>>();
        // The leading tab has no bundle and is highlighted when any facet is selected; after it
        // comes one tab per bundle, highlighted when mFacetSelections holds that bundle's key.
        Tab<FacetBundle> tab = new Tab<>(null, "Tilpas", "f013");

        if(!mAdapter.mFacetSelections.isEmpty()) {
            tab.fontColorResId = R.color.search_facet_selected;
        }

        facetBundles.add(tab);

        for (FacetBundle facetBundle : mAdapter.getFacetBundles()){
            // Facets with the special keys -1 and -2 get no tab
            if(facetBundle.facetKey.key == -1 || facetBundle.facetKey.key == -2) {
                continue;
            }

            tab = new Tab<>(facetBundle, facetBundle.title);
            if(mAdapter.mFacetSelections.containsKey(facetBundle.facetKey.key)){
                tab.fontColorResId = R.color.search_facet_selected;
            }

            facetBundles.add(tab);
        }

        // All tabs are replaced each time, so after a reload they match the new bundles and
        // selections.
        mTabs.setItems(facetBundles);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh; the refresh indicator is switched off in onStateChanged once the load
        // reaches state 0, 4 or 5.
        mAdapter.refresh();
    }

    @Override
    public void onLoadError(Exception e) {
    }

    /**
     * Called for states 1 and 2 only; loading further pages in state 3 does not notify.
     */
    public final void notifyOnSearchLoading() {
        for (SearchDataListener searchDataListener : searchDataListeners) {
            searchDataListener.onSearchLoading(mAdapter);
        }
    }

    @Override
    public void onStateChanged(int newState) {
        // Within the finishing states, the footer shows only for state 4 with results, and the
        // no-content text only for state 4 with none. For example, state 4 with getCount 0 shows
        // the no-content text and hides the footer.
        switch(newState) {
            case 1: // loading a new search
                mLoadingSpinner.setVisibility(View.VISIBLE);
                mTextViewFooter.setVisibility(View.GONE);
                notifyOnSearchLoading();
                break;
            case 2: // refreshing
                mTextViewFooter.setVisibility(View.GONE);
                mListView.smoothScrollToPosition(0);
                notifyOnSearchLoading();
                break;
            case 3: // loading more items
                mSpinnerFooter.setVisibility(View.VISIBLE);
                mTextViewFooter.setVisibility(View.GONE);
                break;
            case 0:
            case 4:
            case 5: // loading finished; 5 means it failed
                mTextViewFooter.setVisibility(View.GONE);
                mLoadingSpinner.setVisibility(View.GONE);
                mSpinnerFooter.setVisibility(View.GONE);
                if(mPullToRefreshLayout != null) {
                    mPullToRefreshLayout.setRefreshing(false);
                }

                if(newState == 4) {
                    if (mAdapter.getCount() > 0) {
                        mTextViewFooter.setVisibility(View.VISIBLE);
                        mTextViewNoContent.setVisibility(View.GONE);
                    } else {
                        mTextViewNoContent.setVisibility(View.VISIBLE);
                        mTextViewFooter.setVisibility(View.GONE);
                    }
                } else {
                    mTextViewFooter.setVisibility(View.GONE);
                    mTextViewNoContent.setVisibility(View.GONE);
                }

                if (newState == 5) {
                    // A failure (state 5) only shows a toast; states 0 and 4 go on to remember the
                    // search.
                    Toast.makeText(this, "Der skete en uventet fejl, prøv igen.", Toast.LENGTH_SHORT).show();
                } else {
                    //No error, then remember search
                    SearchService searchService = SearchService.getInstance();
                    // Whitespace-only keywords are not stored. The map key is the trimmed keyword
                    // plus the type code, so "sofa" with type 2 becomes "sofa-2", and a repeat
                    // replaces the earlier entry with a new timestamp.
                    Search search = new Search(getQueryString(), mAdapter.mObjectType, System.currentTimeMillis());
                    if (!Helper.isNullOrWhitespace(search.keyword)) {
                        search.keyword = search.keyword.trim();
                        HashMap<String, Search> siteSearches = searchService.storedSearches.get(mSiteId);
                        // Each site's map of searches is created the first time a search for that
                        // site is stored.
                        if (siteSearches == null) {
                            siteSearches = new HashMap<>();
                            searchService.storedSearches.put(mSiteId, siteSearches);
                        }
                        siteSearches.put(String.format("%s-%d", search.keyword, search.objectType.type), search);
                        // Persists the stored-search map after the change.
                        searchService.storeChanges();
                    }
                }

                // The hint is filled with the current object type and the site's name, so it
                // follows a restored object type.
                mSearchView.setHint(getString(R.string.search_hint, mAdapter.mObjectType.toString(), getSiteSetting().siteNameClean));
                mPullToRefreshLayout.setRefreshing(false);

                setTabs();

                // Listeners are notified after the tabs are rebuilt, and for every finishing
                // state, including failure.
                for (SearchDataListener searchDataListener : searchDataListeners) {
                    searchDataListener.onSearchDataChanged(mAdapter);
                }
                break;
        }
    }

    @Override
    public void onStateChanging(int oldState, int newState) {
        // Moving from state 3 to state 0 means a further page has finished loading. It is tracked
        // only once the count passes the page size; with a page size of 30, a count of 60 is
        // tracked and 30 is not.
        if (oldState == 3 && newState == 0) {
            if (mAdapter.getCount() > mAdapter.mPageSize) {
                trackEvent("Søgning", "Scroll", "Indlæs nye items i SRP");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so their count is subtracted to get the adapter
        // index.
        SimpleStreamItem item = mAdapter.getItem(position - mListView.getHeaderViewsCount());
        Helper.StartVipActivityOfPresentationType(this, item.type, item.id, mSiteId);
    }

    @Override
    public void onScroll(BeldelinListView.ScrollDirection scrollDirection, int distance, boolean isAtTop) {
        // While the list is at its top, the to-top button is hidden.
        if (isAtTop) {
            if (mButtonToTop.getVisibility() == View.VISIBLE) {
                mButtonToTop.setVisibility(View.INVISIBLE);
            }
        }

        // A direction change only takes effect beyond 5 pixels. Smaller changes are ignored and
        // leave previousScrollDirection unchanged, so the same change is checked again further
        // down.
        if (scrollDirection != previousScrollDirection && distance > 5) {
            // Scrolling down hides the button and scrolling up shows it; the isAtTop check above
            // hides it at the top.
            if (scrollDirection == BeldelinListView.ScrollDirection.Down) {
                mButtonToTop.setVisibility(View.INVISIBLE);
            } else {
                mButtonToTop.setVisibility(View.VISIBLE);
            }
            previousScrollDirection = scrollDirection;
        }
    }
}
