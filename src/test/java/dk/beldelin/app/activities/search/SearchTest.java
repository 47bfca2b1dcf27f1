/*
 * Drives the search screens end to end under Robolectric against the server object inherited from
 * AppTest. A search screen starts a results screen, and the helpers build that results screen from
 * the started intent and block until its search listener reports a finished load before anything
 * is asserted. The shared loads counter is the only sync point: results() zeroes it before setup,
 * and then() compares against its value from before an action, because searches complete
 * asynchronously. loadSettings runs before every test so site settings exist and site 1 is active,
 * matching the SiteId extra that searchScreen puts in its intents. The tests cover the
 * stored-search list, category browsing, paging, pull to refresh, sorting, facet filters, state
 * restore and a failed search.
 */
package dk.beldelin.app.activities.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.MainActivity;
import dk.beldelin.app.activities.vip.ForumVipActivity;
import dk.beldelin.app.activities.vip.UserVipActivity;
import dk.beldelin.app.adapters.search.SearchDataListener;
import dk.beldelin.app.controllers.SearchService;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.fragments.search.SearchFacetFromToFragment;
import dk.beldelin.app.fragments.search.SearchFacetIntervalFragment;
import dk.beldelin.app.fragments.search.SearchFacetSelectionFragment;
import dk.beldelin.app.interfaces.ISearchState;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.stream.FacetKey;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.local.ui.Search;
import dk.beldelin.app.net.requests.GetSiteSettingsRequest;
import dk.beldelin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    /** Counts the finished searches of a results screen. */
    private int loads;
    /**
     * Added to each results screen before it is set up, so the load started during creation is
     * counted too; onSearchLoading stays empty because the waits only care about completed loads.
     */
    private final SearchDataListener counter = new SearchDataListener() {
        public void onSearchDataChanged(ISearchState adapter) {
            loads++;
        }

        public void onSearchLoading(ISearchState adapter) {
        }
    };

    @Before
    public void loadSettings() throws Exception {
        // The settings request finishes asynchronously, so the await must end before site 1 is
        // chosen; hasSiteSettings is polled until it reports true.
        final SiteSettingsDataController controller = SiteSettingsDataController.getInstance();
        new GetSiteSettingsRequest().execute(controller);
        await(controller::hasSiteSettings);
        controller.setActiveSiteId(1);
    }

    private SearchActivity searchScreen(int objectType) {
        Intent intent = new Intent().putExtra("SiteId", 1).putExtra("ObjectType", objectType);
        // setup() runs the whole create, start and resume sequence, so the screen is on screen and
        // its initial state is built when this returns.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** The results screen the activity started, once its first search has come back. */
    private SearchResultActivity results(Activity from) throws Exception {
        // The next started intent is consumed here; asserting its class first makes a wrong target
        // fail with a readable message rather than later on a cast or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, intent);
        // The listener goes in before setup and loads is zeroed, so the await below ends on this
        // screen's first search and not on a count left over from an earlier screen.
        controller.get().searchDataListeners.add(counter);
        loads = 0;
        controller.setup();
        await(() -> loads > 0);
        return controller.get();
    }

    /** Runs the action and waits for the search it starts. */
    private void then(Runnable action) throws Exception {
        // Reading loads before the action means the wait ends only after at least one new search
        // completes; an action that starts no search leaves the condition false.
        int before = loads;
        action.run();
        await(() -> loads > before);
    }

    private List<String> headlines(SearchResultActivity activity) {
        List<String> list = new ArrayList<>();
        // Reads the adapter's data items directly, in the order the list shows them.
        for (SimpleStreamItem item : activity.mAdapter.mDataItems) list.add(item.headline);
        return list;
    }

    private static void confirm(FragmentManager fm, String tag) {
        // The first idle lets the dialog fragment's commit run so findFragmentByTag finds it; the
        // second lets work posted by the positive button's handler run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void searchingOpensTheResultsOfTheChosenKindAndTheAdjustTabOpensTheFilters() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search screen is built from the intent this menu item started, as the system would
        // launch it.
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        search.mTabs.mTabs.get(1).button.performClick(); // "Galleri"
        // Switching tab changes the browse label to name the chosen kind.
        assertEquals("Gennemse kategorier i Galleri", search.mTextViewBrowse.getText().toString());
        search.mSearchView.setText("golf");
        // Submitting through the keyboard's search action, not the menu, also starts the results
        // screen.
        search.mSearchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity result = results(search);
        assertEquals(1, result.mAdapter.mObjectType.type);
        assertEquals("golf", result.getQueryString());
        assertEquals("[Volkswagen Golf GTI 2006]", headlines(result).toString());
        // A plain search opens results with the filter drawer closed; the adjust tab below is the
        // path that opens it.
        assertFalse(result.mFilterDrawerFragment.mDrawerLayout.isDrawerOpen(Gravity.RIGHT));

        search.mTabs.mTabs.get(0).button.performClick(); // "Tilpas"
        // Tab 0 starts another results screen of the same kind 1, this time with the right-hand
        // drawer already open and the count line filled in.
        result = results(search);
        assertEquals(1, result.mAdapter.mObjectType.type);
        assertTrue(result.mFilterDrawerFragment.mDrawerLayout.isDrawerOpen(Gravity.RIGHT));
        assertEquals("1 resultat", ((TextView) result.findViewById(R.id.textViewCount)).getText().toString());
    }

    @Test
    public void searchesAreKeptNewestFirstRunAgainAndClearedAfterAsking() throws Exception {
        // Two searches are made: the first from the options menu with kind 3, the second after
        // switching to tab 3 with text padded by spaces.
        SearchActivity search = searchScreen(3);
        search.mSearchView.setText("golf");
        search.onOptionsItemSelected(shadowOf(search).getOptionsMenu().findItem(R.id.action_search));
        results(search);
        search.mTabs.mTabs.get(3).button.performClick(); // "Forum"
        search.mSearchView.setText(" motor ");
        search.mSearchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results(search);

        // After the restart the list below still holds both searches, so they outlive the app
        // process; a screen for site 2 lists none, so they are kept per site.
        restartApp();
        assertEquals(0, Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SiteId", 2)).setup().get().mAdapter.getCount());
        search = searchScreen(3);
        ListView list = (ListView) search.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutStoredSearches).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the later search, shown trimmed and quoted, so the list is newest first; row 1
        // is the earlier one.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("\"motor\"", text(first, R.id.textView));
        assertEquals("i forum", text(first, R.id.textViewType));
        assertEquals("i marked", text(list.getAdapter().getView(1, null, list), R.id.textViewType));

        // Tapping a stored search reruns it with its own stored kind 3 and query, not with
        // whatever tab is now selected.
        list.performItemClick(null, 1, 0);
        SearchResultActivity result = results(search);
        assertEquals(3, result.mAdapter.mObjectType.type);
        assertEquals("[VW Golf 1.6 sælges]", headlines(result).toString());

        search.findViewById(R.id.buttonClearStoredSearches).performClick();
        // Clearing asks first: the two rows stay until the confirm dialog's positive button is
        // clicked.
        assertEquals(2, list.getAdapter().getCount());
        confirm(search.getSupportFragmentManager(), "confirm");
        assertEquals(0, list.getAdapter().getCount());
        // With no rows left the section becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.layoutStoredSearches).getVisibility());
        restartApp();
        // A further restart still finds nothing, so clearing also removes the persisted copy.
        assertEquals(0, searchScreen(3).mAdapter.getCount());
    }

    @Test
    public void manySearchesMadeAtTheSameMomentsAreListedNewestFirst() throws Exception {
        HashMap<String, Search> stored = new HashMap<>();
        // Keys are unique, but timestamps repeat: 1000 * (i % 3) gives only 0, 1000 or 2000, e.g.
        // i = 5 gives 2000 and i = 6 gives 0, so most entries tie with others. The map is placed
        // straight into the service under site 1.
        for (int i = 0; i < 100; i++) stored.put("bil" + i + "-3", new Search("bil" + i, new ObjectType(3), 1000 * (i % 3)));
        SearchService.getInstance().storedSearches.put(1, stored);

        SearchActivity search = searchScreen(3);
        // All 100 are listed, none dropped for a shared timestamp, and ordering still puts a 2000
        // first and a 0 last.
        assertEquals(100, search.mAdapter.getCount());
        assertEquals(2000, search.mAdapter.mDataItems.get(0).timeStamp);
        assertEquals(0, search.mAdapter.mDataItems.get(99).timeStamp);
    }

    @Test
    public void browsingCategoriesDrillsDownAndBackAndOpensTheFilteredResults() throws Exception {
        SearchActivity search = searchScreen(3);
        search.findViewById(R.id.buttonBrowse).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        final BrowseCategoryActivity browse = Robolectric.buildActivity(BrowseCategoryActivity.class, intent).setup().get();
        // The browse screen fetches its categories asynchronously, hence the wait for a non-empty
        // adapter before reading names.
        await(() -> browse.mAdapter.getCount() > 0);
        assertEquals("[Alle, Biler, Reservedele, Tilbehør]", names(browse));

        // Position 0 is the Alle row, so 2 is the second real category.
        browse.mListView.performItemClick(null, 2, 0); // Reservedele
        assertEquals("[Alle, Motordele, Fælge og dæk]", names(browse));
        // Back at a sub-level goes up one level and keeps the screen open instead of finishing it.
        browse.onBackPressed();
        assertEquals("[Alle, Biler, Reservedele, Tilbehør]", names(browse));
        assertFalse(browse.isFinishing());

        browse.mListView.performItemClick(null, 2, 0);
        // Choosing Alle inside a sub-level opens results for the whole parent category.
        browse.mListView.performItemClick(null, 0, 0); // all of Reservedele
        SearchResultActivity result = results(browse);
        assertEquals("[Byttes: 17\" fælge, Købes: topstykke til Ford]", headlines(result).toString());

        // The browse screen stays at the sub-level after opening results, so a further tap opens
        // results for one subcategory.
        browse.mListView.performItemClick(null, 2, 0); // Fælge og dæk
        result = results(browse);
        assertEquals("[Byttes: 17\" fælge]", headlines(result).toString());
        browse.onBackPressed();
        // Two presses are needed: the first returns to the top level, the second finishes the
        // screen.
        browse.onBackPressed();
        assertTrue(browse.isFinishing());
    }

    private static String names(BrowseCategoryActivity browse) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < browse.mAdapter.getCount(); i++) list.add(browse.mAdapter.mDataItems.get(i).name);
        return list.toString();
    }

    @Test
    public void resultsPageByScrollingAndRefreshByPulling() throws Exception {
        // All store access in these tests is done while holding the store's monitor, as here.
        synchronized (server.store) {
            // Created times one minute apart make topic n newer than topic n - 1, so the last
            // added comes first in results.
            for (int n = 1; n <= 40; n++) addTopic("Tråd nr " + n, n);
        }
        SearchActivity search = searchScreen(2);
        search.mSearchView.setText("tråd");
        search.mSearchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final SearchResultActivity result = results(search);
        // The first page holds 30 of the 40 hits.
        assertEquals(30, result.mAdapter.getCount());
        assertEquals("Tråd nr 40", headlines(result).get(0));
        View row = result.mAdapter.getView(0, null, result.mListView);
        assertEquals("Snak", text(row, R.id.textViewLocation));

        // A next page that fails is asked for again on the next scroll.
        System.setProperty("beldelin.api", "http://127.0.0.1:1/api/");
        // With the API pointed at a closed port, scrolling to row 26 of the 30 loaded rows asks
        // for the next page and fails; the wait ends when the adapter's mState becomes 5.
        result.mListView.setSelection(26);
        await(() -> result.mAdapter.mState == 5);
        // Restoring the base URL and scrolling up then down again asks for that page once more,
        // and then() waits for its load.
        System.setProperty("beldelin.api", server.baseUrl());
        result.mListView.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        then(() -> result.mListView.setSelection(26));
        // Both pages are now in, oldest last, and the footer shows that nothing more is available.
        assertEquals(40, result.mAdapter.getCount());
        assertEquals("Tråd nr 1", headlines(result).get(39));
        assertEquals("Der er ikke mere indhold", ((TextView) result.mTextViewFooter).getText().toString());
        assertEquals(View.VISIBLE, result.mTextViewFooter.getVisibility());

        synchronized (server.store) {
            addTopic("Tråd nr 41", 41);
        }
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called to act as a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        final SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(result.mPullToRefreshLayout);
        // a pull starts at the top of the list
        result.mListView.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pull.onRefresh();
        // the refresh replaces the list with its first page, newest first
        await(() -> result.mAdapter.getCount() == 30 && "Tråd nr 41".equals(headlines(result).get(0)));

        // Tapping a result of this kind opens the forum item screen with the row's id as ItemId.
        result.mListView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(ForumVipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(result.mAdapter.mDataItems.get(0).id, intent.getIntExtra("ItemId", 0));
    }

    private void addTopic(String headline, int minute) {
        Store.Item it = new Store.Item();
        // Ids and times derive from minute: minute 41 gives id 5041 and created 1000000 + 2460 =
        // 1002460. Callers must hold the store's monitor.
        it.id = 5000 + minute;
        it.site = 1;
        it.kind = 1;
        it.owner = 2;
        it.category = 120;
        it.headline = headline;
        it.created = 1000000 + minute * 60L;
        server.store.items.put(it.id, it);
    }

    @Test
    public void theQueryIsEditedAndClearedInTheActionBarAndNoResultsOffersAReset() throws Exception {
        SearchActivity search = searchScreen(12);
        search.mSearchView.setText("aarhus");
        // search(false) starts the results screen straight from the activity, without the menu or
        // keyboard.
        search.search(false);
        final SearchResultActivity result = results(search);
        assertEquals("[Mads]", headlines(result).toString());
        assertEquals("Aarhus", text(result.mAdapter.getView(0, null, result.mListView), R.id.textViewLocation));

        result.mSearchView.setText("ingen-saadan-bruger");
        // A query that matches nobody empties the list and shows the no-content text with its
        // reset hint.
        then(() -> result.mSearchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals(0, result.mAdapter.getCount());
        assertEquals(View.VISIBLE, result.mTextViewNoContent.getVisibility());
        assertEquals("Ingen resultater\n\nTryk her for at nulstille filtrene", result.mTextViewNoContent.getText().toString());
        // Tapping that text clears the query and filters and searches again, giving all 5 results
        // and hiding the text.
        then(() -> result.mTextViewNoContent.performClick());
        assertEquals("", result.getQueryString());
        assertEquals(5, result.mAdapter.getCount());
        assertEquals(View.GONE, result.mTextViewNoContent.getVisibility());

        result.mSearchView.setText("odense");
        // The action bar's search item reruns the search with the edited text.
        then(() -> shadowOf(result).clickMenuItem(R.id.action_search));
        assertEquals("[Jens]", headlines(result).toString());
        result.mSearchView.requestFocus();
        // An ACTION_UP at width - 1 on the focused field lands at its right end, where the tap
        // clears the query and searches again, bringing back all 5.
        then(() -> result.mSearchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, result.mSearchView.getWidth() - 1, 1, 0)));
        assertEquals("", result.getQueryString());
        assertEquals(5, result.mAdapter.getCount());

        result.mListView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(result).getNextStartedActivity();
        // A result of kind 12 opens the user profile screen with the row's id.
        assertEquals(UserVipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(result.mAdapter.mDataItems.get(0).id, intent.getIntExtra("ItemId", 0));
    }

    @Test
    public void theSortMenuListsTheSitesSortTypesAndTheResultsFollow() throws Exception {
        SearchActivity search = searchScreen(3);
        search.search(false);
        final SearchResultActivity result = results(search);
        assertEquals("[VW Golf 1.6 sælges, Byttes: 17\" fælge, Købes: topstykke til Ford]", headlines(result).toString());
        // Row 0 shows a formatted price; row 2 shows the Byd label in place of a price.
        assertEquals("45.000 kr", text(result.mAdapter.getView(0, null, result.mListView), R.id.textViewClassifiedPrice));
        assertEquals("Byd", text(result.mAdapter.getView(2, null, result.mListView), R.id.textViewClassifiedPrice));

        shadowOf(result).clickMenuItem(R.id.action_sort);
        // The sort menu is a PopupMenu, so Robolectric's latest popup is read for its titles.
        final android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) names.add(popup.getMenu().getItem(i).getTitle().toString());
        assertEquals("[Nyeste, Ældste, Laveste pris, Højeste pris]", names.toString());

        final MenuItem oldest = popup.getMenu().getItem(1);
        // The click goes through the popup's own listener; choosing Ældste reverses the order of
        // the three results.
        then(() -> shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(oldest));
        assertEquals("[Købes: topstykke til Ford, Byttes: 17\" fælge, VW Golf 1.6 sælges]", headlines(result).toString());
    }

    private <T> T editor(SearchResultActivity result) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling lets the drawer's child transaction commit; the fragment in its container is
        // returned with an unchecked cast to the caller's type, or null when none is there.
        return (T) result.mFilterDrawerFragment.getChildFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void filtersTakeOneValueOrFreeFromToValuesAndResetOneOrAll() throws Exception {
        SearchActivity search = searchScreen(3);
        search.search(false);
        final SearchResultActivity result = results(search);
        // textViewCount and listView are looked up once and stay valid, so they are read again
        // after each change.
        TextView count = (TextView) result.findViewById(R.id.textViewCount);
        final ListView bundles = (ListView) result.findViewById(R.id.listView);
        assertEquals("3 resultater", count.getText().toString());

        result.mTabs.mTabs.get(3).button.performClick(); // "Pris"
        final SearchFacetFromToFragment price = editor(result);
        price.mEditTextFrom.setText("1000");
        // Only the from value is set, so the price filter has a lower bound only; it keeps one
        // result and the Pris row's summary reads min. 1000.
        then(() -> price.getView().findViewById(R.id.btnOk).performClick());
        assertEquals("[VW Golf 1.6 sælges]", headlines(result).toString());
        assertEquals("1 resultat", count.getText().toString());
        assertEquals("min. 1000", text(bundles.getAdapter().getView(3, null, bundles), R.id.textViewSelection));

        // Reopening the Pris editor shows the value kept from before; its reset drops only this
        // filter, back to 3 results.
        bundles.performItemClick(null, 3, 0); // "Pris" again: reset this filter only
        final SearchFacetFromToFragment again = editor(result);
        assertEquals("1000", again.mEditTextFrom.getText().toString());
        then(() -> again.getView().findViewById(R.id.btnReset).performClick());
        assertEquals(3, result.mAdapter.getCount());

        result.mTabs.mTabs.get(2).button.performClick(); // "Annoncetype"
        final SearchFacetSelectionFragment type = editor(result);
        assertEquals("[Alle, Sælges, Købes, Byttes]", facetNames(type));
        then(() -> type.onItemClick(null, null, 2, 0)); // Købes
        assertEquals("[Købes: topstykke til Ford]", headlines(result).toString());
        // The chosen value is also shown in the drawer's summary row at index 2.
        assertEquals("Købes", text(bundles.getAdapter().getView(2, null, bundles), R.id.textViewSelection));

        result.mSearchView.setText("ford");
        // Reset-all goes through a confirm dialog in the drawer's child fragment manager;
        // confirming clears the typed query too and restores all 3 results.
        result.findViewById(R.id.buttonReset).performClick();
        then(() -> confirm(result.mFilterDrawerFragment.getChildFragmentManager(), "ConfirmDialog"));
        assertEquals("", result.getQueryString());
        assertEquals("3 resultater", count.getText().toString());
    }

    @Test
    public void anIntervalFilterTakesItsEndsFromTwoLists() throws Exception {
        SearchActivity search = searchScreen(12);
        search.search(false);
        final SearchResultActivity result = results(search);
        result.mTabs.mTabs.get(2).button.performClick(); // "Alder"
        final SearchFacetIntervalFragment age = editor(result);
        // The from list starts with the highest age at position 0.
        assertEquals("70 år", age.mSpinnerFrom.getItemAtPosition(0).toString());
        age.mSpinnerFrom.setSelection(3); // 40 år
        age.mSpinnerTo.setSelection(4); // 50 år
        then(() -> age.getView().findViewById(R.id.btnOk).performClick());
        assertEquals("[Karin]", headlines(result).toString());
        assertEquals("1 resultat", ((TextView) result.findViewById(R.id.textViewCount)).getText().toString());

        // The screen ends and comes back from its saved state, which the system keeps as a parcel.
        Bundle saved = new Bundle();
        // The saved bundle is written to a Parcel and read back, so every value in it has to
        // survive parcelling as it would across process death.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(result, saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        SearchResultActivity back = Robolectric.buildActivity(SearchResultActivity.class, result.getIntent()).setup(restored).get();
        // The rebuilt screen must hold the same selections under facet key 8 as the screen it
        // replaces.
        assertEquals(result.mAdapter.getFacetSelection(new FacetKey(8)).selections, back.mAdapter.getFacetSelection(new FacetKey(8)).selections);
    }

    @Test
    public void anIntervalFilterRestoredWithoutResultsClosesOnOk() throws Exception {
        SearchActivity search = searchScreen(12);
        search.search(false);
        // Built directly rather than through results(), and the wait is on the tab count, since
        // tab 2 exists only after the first search has come back.
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup();
        await(() -> controller.get().mTabs.mTabs.size() > 2);
        controller.get().mTabs.mTabs.get(2).button.performClick(); // "Alder"
        editor(controller.get());
        // Turned while offline: the editor comes back, but no search result does.
        server.stop();
        controller.recreate();
        final SearchFacetIntervalFragment age = editor(controller.get());
        assertEquals(0, age.mSpinnerFrom.getCount());
        age.getView().findViewById(R.id.btnOk).performClick();
        // OK on the empty editor must still close it, leaving nothing in the drawer's container.
        assertEquals(null, editor(controller.get()));
    }

    @Test
    public void theSectionInTheDrawerSwitchesTheKindAndDropsItsFiltersAndSort() throws Exception {
        SearchActivity search = searchScreen(3);
        search.search(false);
        final SearchResultActivity result = results(search);
        result.mTabs.mTabs.get(2).button.performClick(); // "Annoncetype"
        final SearchFacetSelectionFragment type = editor(result);
        // A type filter is set first so the section switch can be seen to drop it.
        then(() -> type.onItemClick(null, null, 1, 0)); // Sælges

        ((ListView) result.findViewById(R.id.listView)).performItemClick(null, 0, 0); // "Sektion"
        final SearchFacetSelectionFragment section = editor(result);
        assertEquals("[Galleri, Marked, Forum, Video, Fotoalbum, Brugere]", facetNames(section));
        // Picking position 5 switches to kind 12; every facet selection is cleared, sort becomes
        // type 10, and the five users are listed.
        then(() -> section.onItemClick(null, null, 5, 0));
        assertEquals(12, result.mAdapter.mObjectType.type);
        assertTrue(result.mAdapter.mFacetSelections.isEmpty());
        assertEquals(10, result.mAdapter.mSortType.type);
        assertEquals("[Karin, Ole, Mads, Sofie, Jens]", headlines(result).toString());
        assertEquals("Brugere", ((TextView) result.findViewById(R.id.textViewSection)).getText().toString());
    }

    @Test
    public void aFailedSearchShowsAnErrorAndIsNotKept() throws Exception {
        SearchActivity search = searchScreen(3);
        search.mSearchView.setText("golf");
        search.search(false);
        final SearchResultActivity result = results(search);
        server.stop();
        result.mSearchView.setText("ford");
        // With the server stopped the refresh fails; then() still returns, so a failed search also
        // signals onSearchDataChanged.
        then(result::onRefresh);
        assertEquals("Der skete en uventet fejl, prøv igen.", ShadowToast.getTextOfLatestToast());
        // The failure shows a toast and leaves the no-content text hidden.
        assertEquals(View.GONE, result.mTextViewNoContent.getVisibility());
        // Only the earlier successful query remains stored for site 1; the failed one is not
        // added.
        assertEquals(1, SearchService.getInstance().getStoredSearches(1).size());
        assertEquals("golf", SearchService.getInstance().getStoredSearches(1).get(0).keyword);
    }

    private static String facetNames(SearchFacetSelectionFragment select) {
        List<String> list = new ArrayList<>();
        // Reads the names in the order the selection editor's adapter holds them.
        for (int i = 0; i < select.mAdapter.getCount(); i++) list.add(select.mAdapter.mDataItems.get(i).name);
        return list.toString();
    }
}
