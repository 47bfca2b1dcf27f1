/*
 * Starts a search for the current site from a search field placed in the action bar, tabs that
 * choose an object type, a browse button and a list of stored searches for this site. The keyboard
 * search action or the search menu item opens results with the field's text and the active tab's
 * type. A stored search opens results with its own keyword and type. The browse button starts
 * BrowseCategoryActivity for the active tab's type. A click on the typeless first tab calls search
 * with configuringSearch set. The stored-search list is reloaded from SearchService on each resume
 * and after it is cleared.
 */
package dk.beldelin.app.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.SiteSpecificActivity;
import dk.beldelin.app.adapters.search.StoredSearchAdapter;
import dk.beldelin.app.controllers.SearchService;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.local.ui.Search;
import dk.beldelin.app.model.local.ui.Tab;
import dk.beldelin.app.views.BeldelinListView;
import dk.beldelin.app.views.BeldelinTabs;
import dk.beldelin.app.views.ClearableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends SiteSpecificActivity implements TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener, View.OnClickListener, BeldelinTabs.OnTabChangedListener<ObjectType>,
        BeldelinTabs.OnTabClickedListener<ObjectType>, ClearableEditText.Listener {

    public StoredSearchAdapter mAdapter;
    public ClearableEditText mSearchView;
    /**
     * One tab per searchable type plus a first tab whose item is null. Code here checks the item
     * for null before using it as a type.
     */
    public BeldelinTabs<ObjectType> mTabs;
    public TextView mTextViewBrowse;

    /**
     * Refocuses the field and shows the keyboard after the text is cleared. Posting to the view's
     * queue runs this after the current event has been handled.
     */
    @Override
    public void onClearText() {
        if (mSearchView != null) {
            mSearchView.post(new Runnable() {

                @Override
                public void run() {
                    Helper.requestFocusAndShowKeyboard(SearchActivity.this, mSearchView);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonBrowse) {
            Tab<ObjectType> tab = mTabs.getActiveTab();

            // Browsing needs a type on a selectable tab; otherwise the tap does nothing. The
            // intent carries the site id and the raw type number, which BrowseCategoryActivity
            // rejects if it is 0.
            if (tab.item != null && tab.isSelectable) {
                ObjectType type = tab.item;
                Intent intent = new Intent(this, BrowseCategoryActivity.class);
                intent.putExtra("SiteId", mSiteId);
                intent.putExtra("ObjectType", type.type);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_transition_slidein, R.anim.activity_transition_slideout);
            }
        }
        // This is a separate check, not an else branch, but a view has one id, so at most one of
        // the two actions runs.
        if (v.getId() == R.id.buttonClearStoredSearches) {
            ConfirmDialog.newInstance("Du er ved at rydde dine tidligere søgninger\nVil du rydde listen?",
                    new ConfirmDialog.ConfirmDialogListener() {

                        @Override
                        public void confirmDialogClosed(boolean result) {
                            if (result) {
                                SearchService searchService = SearchService.getInstance();
                                // Stored searches are kept per site id as a map keyed by string. A
                                // site with no map clears nothing, but the list still reloads.
                                HashMap<String, Search> searches = searchService.storedSearches.get(mSiteId);
                                if (searches != null) {
                                    searches.clear();
                                    searchService.storeChanges();
                                }
                                reloadData();
                            }
                        }
                    }).show(getSupportFragmentManager(), "confirm");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content layout and actionbar layout
        setContentView(R.layout.activity_search);

        LayoutInflater li = getLayoutInflater();
        // Inflated without a parent because addCustomActionBarView attaches it to the action bar
        // at the end of onCreate.
        View customView = li.inflate(R.layout.actionbar_search, null);

        mSearchView = (ClearableEditText) customView.findViewById(R.id.editText);
        mSearchView.setOnEditorActionListener(this);
        mSearchView.setListener(this);

        findViewById(R.id.buttonBrowse).setOnClickListener(this);
        findViewById(R.id.buttonClearStoredSearches).setOnClickListener(this);
        mTextViewBrowse = (TextView) findViewById(R.id.textViewBrowse);

        FrameLayout tabsContainer = (FrameLayout) findViewById(R.id.tabsContainer);

        // setting up tabs
        mTabs = new BeldelinTabs<>(this);

        List<Tab<ObjectType>> tabs = new ArrayList<>();
        // This tab carries no ObjectType. onTabClicked treats a click on it, when it is not
        // selectable, as a request for a configured search.
        tabs.add(new Tab<ObjectType>(null, "Tilpas", "f013"));
        // These type numbers are matched against the "ObjectType" extra below and are passed on by
        // the browse button.
        tabs.add(new Tab<>(new ObjectType(1), "Galleri"));
        tabs.add(new Tab<>(new ObjectType(3), "Marked"));
        tabs.add(new Tab<>(new ObjectType(2), "Forum"));
        tabs.add(new Tab<>(new ObjectType(4), "Video"));
        tabs.add(new Tab<>(new ObjectType(5), "Fotoalbum"));
        tabs.add(new Tab<>(new ObjectType(12), "Brugere"));
        mTabs.setItems(tabs);

        mTabs.setTabChangedListener(this);
        mTabs.setTabClickedListener(this);

        // Without the extra, 3 picks the tab built with ObjectType(3). onTabChangedTo is called
        // directly so the browse label and the hint match the initial tab. If no tab matches, this
        // loop activates none.
        int objectType = getIntent().getIntExtra("ObjectType", 3);

        for (Tab<ObjectType> tab : tabs) {
            if (tab.item != null && tab.item.type == objectType) {
                mTabs.setActiveTab(tab);
                onTabChangedTo(tab);
                break;
            }
        }

        tabsContainer.addView(mTabs);

        // setting up listview
        ListView lv = (BeldelinListView) findViewById(android.R.id.list);
        lv.setOnItemClickListener(this);
        // Starts with this site's stored searches; reloadData replaces them again on every resume.
        mAdapter = new StoredSearchAdapter(SearchService.getInstance().getStoredSearches(mSiteId),
                getLayoutInflater());
        lv.setAdapter(mAdapter);

        addCustomActionBarView(customView);
        trackScreenView("Søgning/Start", getSiteSetting());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        // The shared search menu also holds a sort action, which this screen removes.
        menu.removeItem(R.id.action_sort);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled here; returning false leaves other editor
        // actions to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reopens a stored search with its own type, which may differ from the active tab, and
        // with no facet selections.
        Search entry = mAdapter.mDataItems.get(position);

        Helper.StartSearchResultActivity(this, mSiteId, entry.keyword, entry.objectType, false, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            search(false);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list and its section visibility from SearchService every time the screen
        // comes to the front, including right after onCreate.
        reloadData();
    }

    @Override
    public void onTabChangedTo(Tab<ObjectType> tab) {
        // A tab without a type leaves the browse label and the hint as they were.
        if (tab.item != null) {
            mTextViewBrowse.setText(String.format("Gennemse kategorier i %s", tab.item.toString()));
            mSearchView.setHint(getString(R.string.search_hint, tab.item.toString(), getSiteSetting().siteNameClean));
        }
    }

    @Override
    public void onTabClicked(Tab<ObjectType> tab) {
        // Only a click on the typeless, non-selectable tab starts a configured search.
        if (tab.item == null && !tab.isSelectable) {
            // config tab clicked
            search(true);
        }
    }

    public final void reloadData() {
        // set Data in adapter and rebuild listview
        mAdapter.mDataItems = SearchService.getInstance().getStoredSearches(mSiteId);
        mAdapter.notifyDataSetChanged();

        // INVISIBLE hides the stored-search section but keeps its space in the layout, unlike
        // GONE.
        if (mAdapter.getCount() > 0) {
            findViewById(R.id.layoutStoredSearches).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutStoredSearches).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses whatever getActiveTab returns; if that tab has no type, nothing opens. The field text
     * and configuringSearch go to the results screen with no facet selections.
     */
    public void search(boolean configuringSearch) {
        Tab<ObjectType> tab = mTabs.getActiveTab();

        if (tab.item != null) {
            Helper.StartSearchResultActivity(this, mSiteId, mSearchView.getText().toString(), tab.item,
                    configuringSearch, null);
        }
    }
}
