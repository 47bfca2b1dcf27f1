/*
 * Drives the main screen under Robolectric against the test server from the base class, with each
 * test checking results both on screen and in server.store. Every test first enters through the
 * splash activity and builds the main activity from the intent the splash starts, so main must be
 * set before any other helper runs. It then swipes to a stream page and waits for its first load
 * before touching rows, dialogs or menus. Rows are found by item id in the adapter's data list
 * rather than by list position, because positions shift with header views and paging. Tests read
 * or change the store inside synchronized blocks on it.
 */
package dk.beldelin.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.add.AddClassifiedActivity;
import dk.beldelin.app.activities.add.AddForumTopicActivity;
import dk.beldelin.app.activities.search.SearchActivity;
import dk.beldelin.app.activities.vip.StatusUpdateVipActivity;
import dk.beldelin.app.activities.vip.UserVipActivity;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.dialogs.ErrorDialog;
import dk.beldelin.app.dialogs.InputDialog;
import dk.beldelin.app.dialogs.SingleSelectDialog;
import dk.beldelin.app.fragments.NavigationDrawerFragment;
import dk.beldelin.app.fragments.StreamListFragment;
import dk.beldelin.app.fragments.StreamsFragment;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.views.BeldelinTabs;
import dk.beldelin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /**
     * Set only by startMainFromSplash; page, writeStatus and nextStarted dereference it, so each
     * test calls that helper first, and a second call replaces the activity.
     */
    private MainActivity main;

    /** Starts the app as a user does: the splash screen, then the main screen it opens. */
    private void startMainFromSplash(int siteId) throws Exception {
        // The active site is set before the splash is built, so both screens start with that site.
        SiteSettingsDataController.getInstance().setActiveSiteId(siteId);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Peeking leaves the started intent queued, so the next line can consume it and hand it,
        // with its extras, to the main activity.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // visible() attaches the window, so list rows and dialog buttons are laid out and can be
        // clicked.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible().get();
    }

    /** Swipes to the stream page and waits for its first load. */
    private StreamListFragment page(int index) throws Exception {
        StreamsFragment streams = main.getStreamsFragment();
        streams.mPager.setCurrentItem(index);
        final StreamListFragment page = (StreamListFragment) streams.mAdapter.getItem(index);
        // mAdapter is null until the page has set it up, and the short-circuit keeps the state
        // check from dereferencing null; the wait ends once the state is anything but 1.
        await(() -> page.mAdapter != null && page.mAdapter.mState != 1);
        return page;
    }

    /**
     * Returns the index into the adapter's data items, or -1 when the id is not loaded; this index
     * does not count header views, unlike ListView positions (see the item click test).
     */
    private static int indexOf(StreamListFragment page, int itemId) {
        List<SimpleStreamItem> items = page.mAdapter.mDataItems;
        for (int i = 0; i < items.size(); i++) if (items.get(i).id == itemId) return i;
        return -1;
    }

    private static View row(StreamListFragment page, int itemId) {
        // Builds a fresh row with no convert view, so it shows the adapter's data at the time of
        // the call; a row built before a change must be built again to see the change.
        return page.mAdapter.getView(indexOf(page, itemId), null, page.mListView);
    }

    /** Scrolls row by row, as a finger does, so every row on the way is shown. */
    private static void scrollTo(ListView list, int position) {
        // Starts from the first visible position, so a second call continues from where the list
        // stopped; if the target is above that position, no step runs.
        for (int p = list.getFirstVisiblePosition(); p <= position; p++) {
            list.setSelection(p);
            // Idling 20 ms per step lets scroll callbacks and posted work run at each row, which
            // is what lets the page notice it reached the end and load more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens the input row's dialog, writes the text and picks the picture source (0 library, 1 camera, -1 none). */
    private InputDialog writeStatus(StreamListFragment page, String text, int source) {
        // The input row lives inside the list, so it is looked up through the list view by id.
        page.mListView.findViewById(R.id.editText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InputDialog input = (InputDialog) page.getFragmentManager().findFragmentByTag("input");
        input.mViewHolder.editText.setText(text);
        // With source -1 the dialog is returned after typing, with no picture chosen.
        if (source < 0) return input;
        input.mViewHolder.buttonCamera.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SingleSelectDialog<?> pick = (SingleSelectDialog<?>) page.getFragmentManager().findFragmentByTag("pick");
        // List position 0 leads to a content picker intent and position 1 to a camera permission
        // request, as the two posting tests check.
        pick.viewHolder.listView.performItemClick(null, source, 0);
        return input;
    }

    /**
     * Consumes the oldest queued started intent; each call returns the next one, or null when none
     * is queued.
     */
    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sevenStreamPagesOpenOnTheSecondAndSwipingLoadsThePagesStreamNewestFirst() throws Exception {
        startMainFromSplash(1);
        StreamsFragment streams = main.getStreamsFragment();
        // Seven pages; the assertions below check that the pager opens on the gallery page and
        // that page 6 is the status update page.
        assertEquals(7, streams.mAdapter.getCount());
        assertEquals(main.getString(R.string.stream_gallery), streams.mAdapter.getPageTitle(streams.mPager.getCurrentItem()));
        assertEquals(main.getString(R.string.stream_statusupdates), streams.mAdapter.getPageTitle(6));

        StreamListFragment status = page(6);

        List<SimpleStreamItem> items = status.mAdapter.mDataItems;
        assertEquals(30, items.size());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(6, items.get(i).type.type);
            // Strictly decreasing creation times, so two items with equal times would fail the
            // newest-first check.
            if (i > 0) assertTrue(items.get(i - 1).created > items.get(i).created);
        }
    }

    @Test
    public void aStreamListShowsItsRowsPagesOnToTheEndRefreshesAndGoesToTheTop() throws Exception {
        startMainFromSplash(1);
        StreamListFragment latest = page(0);
        // Item 131 is a classified row and 151 a status update; the text checks cover title,
        // price, type lines, owner name and the comment and like counts.
        View classified = row(latest, 131);
        assertEquals("VW Golf 1.6 sælges", text(classified, R.id.textViewTitle));
        assertEquals("45.000 kr", text(classified, R.id.textViewClassifiedPrice));
        assertTrue(text(classified, R.id.textViewClassifiedType).startsWith("Sælges · "));
        assertTrue(text(classified, R.id.textViewType).startsWith("Annonce - "));
        assertEquals("Sofie", text(classified, R.id.textViewUser));
        View status = row(latest, 151);
        assertEquals("1 kommentar - 2 synes godt om", text(status, R.id.textViewCounts));

        final StreamListFragment page = page(6);
        // Scrolling to position 30 of the 30 loaded items reaches the end, so the next batch
        // loads; the store holds 34 status items, so the count becomes 34 with index 33 the last.
        scrollTo(page.mListView, 30);
        await(() -> page.mAdapter.getCount() == 34);
        assertEquals("Dagens bilbillede nr. 32", page.mAdapter.mDataItems.get(33).headline);
        // Scrolling past the end again asks for more, but with none left the adapter reaches state
        // 4, the count stays 34 and the footer shows the no-more-content text.
        scrollTo(page.mListView, 35);
        await(() -> page.mAdapter.mState == 4);
        assertEquals(34, page.mAdapter.getCount());
        assertEquals(View.VISIBLE, page.mTextViewFooter.getVisibility());
        assertEquals(main.getString(R.string.stream_nomorecontent), page.mTextViewFooter.getText().toString());

        // Moving two rows up from the bottom is enough to make the to-top button appear.
        page.mListView.setSelection(page.mListView.getFirstVisiblePosition() - 2); // a little way up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.VISIBLE, page.mButtonToTop.getVisibility());
        page.mButtonToTop.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Positions up to the header count mean the first data item is at the top.
        assertTrue(page.mListView.getFirstVisiblePosition() <= page.mListView.getHeaderViewsCount()); // the first item
        assertEquals(View.INVISIBLE, page.mButtonToTop.getVisibility());

        synchronized (server.store) {
            // The headline is changed in the store so the refresh below can only show it if it
            // fetches again.
            server.store.items.get(page.mAdapter.mDataItems.get(0).id).headline = "Ny overskrift";
        }
        page.onRefresh();
        // The count going back to 30 shows that a refresh reloads the first batch and replaces the
        // 34 items instead of appending to them.
        await(() -> page.mAdapter.getCount() == 30);
        assertEquals("Ny overskrift", page.mAdapter.mDataItems.get(0).headline);

        // With the server stopped the refresh fails, and the user sees a generic error toast.
        server.stop();
        page.onRefresh();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Der skete en uventet fejl, prøv igen.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryTabReloadsTheStreamForThatCategoryAndAnEmptyOneShowsTheEmptyText() throws Exception {
        startMainFromSplash(1);
        final StreamListFragment albums = page(3);
        assertEquals("Sommertræf i Randers", albums.mAdapter.mDataItems.get(0).headline);
        // Position 0 of the list's own adapter is the header view, which is the tab strip, so its
        // buttons can be clicked directly.
        BeldelinTabs<?> tabs = (BeldelinTabs<?>) albums.mListView.getAdapter().getView(0, null, albums.mListView);

        tabs.mTabs.get(2).button.performClick(); // Værksted
        // Waits for state 0 together with a count of 1, so the wait does not end on the data that
        // was still loaded before the reload.
        await(() -> albums.mAdapter.mState == 0 && albums.mAdapter.getCount() == 1);
        assertEquals("Restaurering af Golf", albums.mAdapter.mDataItems.get(0).headline);

        tabs.mTabs.get(1).button.performClick(); // Ture
        await(() -> albums.mAdapter.mState == 4);
        // The empty category ends in state 4 with the no-content text shown.
        assertEquals(View.VISIBLE, albums.mTextViewNoContent.getVisibility());
    }

    @Test
    public void tappingAnItemOpensItsScreenAndTappingTheOwnersPictureTheProfile() throws Exception {
        startMainFromSplash(1);
        StreamListFragment page = page(6);
        int position = indexOf(page, 151);
        View status = row(page, 151);
        // ListView positions include header views, so the header count is added to the data index
        // from indexOf.
        page.mListView.performItemClick(status, page.mListView.getHeaderViewsCount() + position, 151);

        Intent intent = nextStarted();
        assertEquals(StatusUpdateVipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(151, intent.getIntExtra("ItemId", 0));
        assertEquals(1, intent.getIntExtra("SiteId", 0));

        // Tapping the owner's picture on the same row opens the profile of user 2, the owner of
        // item 151.
        status.findViewById(R.id.imageViewUser).performClick();
        intent = nextStarted();
        assertEquals(UserVipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("ItemId", 0));
    }

    @Test
    public void likingAStatusUpdateInTheListStoresItAndShowsTheServersCount() throws Exception {
        logIn("jens@bilsnak.example", 1);
        startMainFromSplash(1);
        final StreamListFragment page = page(6);
        // Jens, user 3 in the store, already likes item 151, so the first tap removes the like and
        // the count goes from 2 to 1.
        row(page, 151).findViewById(R.id.textViewLike).performClick(); // liked by Jens: unlike
        await(() -> page.mAdapter.mDataItems.get(indexOf(page, 151)).likeCount == 1);

        // The store no longer holds user 3 among the likers, so the unlike reached the server.
        assertFalse(server.store.items.get(151).likes.contains(3));
        // A new row is built because the earlier one was made before the count changed.
        View row = row(page, 151);
        assertEquals("1 kommentar - 1 synes godt om", text(row, R.id.textViewCounts));
        assertTrue(text(row, R.id.textViewLike).endsWith(main.getString(R.string.stream_card_statusupdate_like)));

        // A second tap likes again, so the count goes back to 2 and the label switches to the
        // liked text.
        row.findViewById(R.id.textViewLike).performClick();
        await(() -> page.mAdapter.mDataItems.get(indexOf(page, 151)).likeCount == 2);
        assertTrue(server.store.items.get(151).likes.contains(3));
        assertTrue(text(row(page, 151), R.id.textViewLike).endsWith(main.getString(R.string.stream_card_statusupdate_liked)));
    }

    @Test
    public void likingLoggedOutAsksForTheLogin() throws Exception {
        startMainFromSplash(1);
        StreamListFragment page = page(6);
        // Clears any intent already queued, so the read below gets the one started by the like
        // tap.
        nextStarted();
        row(page, 151).findViewById(R.id.textViewLike).performClick();

        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("SiteId", 0));
        // The store still holds both likes, so no like was sent while logged out.
        assertEquals(2, server.store.items.get(151).likes.size());
    }

    @Test
    public void postingAStatusUpdateWithAPictureFromTheLibraryPutsItOnTopAndTheServerStoresIt() throws Exception {
        logIn("jens@bilsnak.example", 1);
        startMainFromSplash(1);
        final StreamListFragment page = page(6);
        InputDialog input = writeStatus(page, "Ny status med billede", 0);
        Intent picker = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(main.getFilesDir(), "picked.png");
        // The bytes of a picture already in the store serve as the picked file, so comparing bytes
        // after posting shows the upload arrived whole.
        byte[] picture = server.store.pics.values().iterator().next().data;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        // Delivers the picker result with a file Uri, as a gallery app would return it.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        input.mViewHolder.buttonSend.performClick();

        await(() -> "Ny status med billede".equals(page.mAdapter.mDataItems.get(0).headline));
        Store.Item stored = server.store.items.get(page.mAdapter.mDataItems.get(0).id);
        // The new item belongs to user 3, the logged-in user, and carries one picture.
        assertEquals(3, stored.owner);
        assertEquals(1, stored.pics.size());
        assertTrue(Arrays.equals(picture, server.store.pics.get(stored.pics.get(0)).data));
        assertFalse(page.mAdapter.mDataItems.get(0).picturePath.isEmpty());
    }

    @Test
    public void theCameraOpensOnceItsPermissionIsGrantedAndThePhotoIsPosted() throws Exception {
        logIn("jens@bilsnak.example", 1);
        startMainFromSplash(1);
        final StreamListFragment page = page(6);
        cameraApp();
        InputDialog input = writeStatus(page, "Fra kameraet", 1);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Before the permission is granted the capture intent must not have been started.
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(nextStarted().getAction())); // the permission question comes first

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests on its own, so the grant is recorded and
        // the callback is called by hand with request code 7.
        main.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        byte[] picture = server.store.pics.values().iterator().next().data;
        // Writes the photo to the Uri the app passed in EXTRA_OUTPUT, as a camera app does, so the
        // result below carries no data intent.
        try (OutputStream out = main.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        input.mViewHolder.buttonSend.performClick();

        await(() -> "Fra kameraet".equals(page.mAdapter.mDataItems.get(0).headline));
        Store.Item stored = server.store.items.get(page.mAdapter.mDataItems.get(0).id);
        assertTrue(Arrays.equals(picture, server.store.pics.get(stored.pics.get(0)).data));
    }

    @Test
    public void aStatusUpdateTheServerRefusesShowsItsMessage() throws Exception {
        Account jens = logIn("jens@bilsnak.example", 1);
        startMainFromSplash(1);
        final StreamListFragment page = page(6);
        // Revoking the token makes the server refuse the post, although the app still holds the
        // account.
        server.revoke(jens.token);
        writeStatus(page, "Afvist", -1).mViewHolder.buttonSend.performClick();

        await(() -> page.getFragmentManager().findFragmentByTag("ErrorDialog") != null);
        ErrorDialog error = (ErrorDialog) page.getFragmentManager().findFragmentByTag("ErrorDialog");
        assertEquals("Du skal være logget ind for at gøre dette", text(error.getDialog().getWindow().getDecorView(), R.id.textView));
        // The list still has its 30 items, so nothing was added for the refused post.
        assertEquals(30, page.mAdapter.getCount());
    }

    @Test
    public void theDrawerListsTheSitesInTwoSectionsWithCountsAndPickingOneSwitchesToIt() throws Exception {
        logIn("mads@bilsnak.example", 1);
        logIn("lars@mcsnak.example", 2);
        // A note for user 6 on site 2 gives that site's drawer row a count of 1.
        Store.Note note = new Store.Note();
        note.site = 2;
        note.user = 6;
        note.area = 1;
        synchronized (server.store) {
            server.store.notes.add(note);
        }
        startMainFromSplash(1);
        final ListView drawer = main.mNavigationDrawerFragmentLeft.mDrawerListView;
        final View[] rows = new View[1];
        // Rebuilds row 2 on each try until its count text is filled in; the one-element array lets
        // the lambda hand the last built row out, since it cannot assign a local.
        await(() -> {
            rows[0] = drawer.getAdapter().getView(2, null, drawer);
            return ((TextView) rows[0].findViewById(R.id.textViewCount)).getText().length() > 0;
        });
        // Row 1 is the header of the logged-in section, and row 2 the first site after it.
        assertEquals(main.getString(R.string.view_navigation_drawer_section_loggedin),
                ((TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.textView)).getText().toString());
        assertEquals("MC-snak", text(rows[0], R.id.textView));
        assertEquals("1", text(rows[0], R.id.textViewCount));

        // Picking the row makes site 2 active and renames the screen, and the logged-in list then
        // starts with site 1.
        drawer.performItemClick(rows[0], 2, 0);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, SiteSettingsDataController.getInstance().getActiveSiteId());
        assertEquals("MC-snak", main.getTitle().toString());
        assertEquals("Bilsnak", main.mNavigationDrawerFragmentLeft.mLoggedInSites.get(0).siteNameClean);
        final StreamListFragment latest = page(0);
        // The first page now shows site 2's newest item.
        assertEquals("Første tur i år", latest.mAdapter.mDataItems.get(0).headline);
    }

    @Test
    public void aSiteWhoseTokenWasRevokedIsLoggedOutWhenOpened() throws Exception {
        logIn("mads@bilsnak.example", 1);
        // Only site 2's token is revoked, and the main screen is opened on site 2.
        server.revoke(logIn("lars@mcsnak.example", 2).token);
        startMainFromSplash(2);

        // Opening the site drops only its account, while site 1's account stays and the drawer
        // again shows the login button.
        await(() -> AccountService.getInstance().getAccount(2) == null);
        assertNotNull(AccountService.getInstance().getAccount(1));
        NavigationDrawerFragment drawer = main.mNavigationDrawerFragmentLeft;
        assertEquals(View.VISIBLE, drawer.mHeaderViewHolder.buttonLogin.getVisibility());
        assertEquals("Bilsnak", drawer.mLoggedInSites.get(0).siteNameClean);
    }

    @Test
    public void theFollowTabAsksLoggedOutUsersToLogIn() throws Exception {
        startMainFromSplash(1);
        final StreamListFragment latest = page(0);
        BeldelinTabs<?> tabs = (BeldelinTabs<?>) latest.mListView.getAdapter().getView(0, null, latest.mListView);
        // The follow tab is index 1 of the tab strip on the first page.
        tabs.mTabs.get(1).button.performClick(); // Følger
        await(() -> latest.mAdapter.mState == 4);

        assertEquals(View.VISIBLE, latest.mTextViewFooter.getVisibility());
        // With no account the follow tab loads nothing and the footer asks the user to log in.
        assertEquals(main.getString(R.string.logintoviewfollowcontent), latest.mTextViewFooter.getText().toString());
    }

    @Test
    public void aFirstVisitLoggedOutAsksOnceWhetherToLogIn() throws Exception {
        startMainFromSplash(1);
        ConfirmDialog question = (ConfirmDialog) main.getSupportFragmentManager().findFragmentByTag("wanttologin");
        // The first visit shows a confirm dialog tagged wanttologin whose title names the site.
        assertEquals(main.getString(R.string.stream_firsttimevisit, "Bilsnak"), question.title);
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Starting again shows no dialog, so the question is asked only once.
        startMainFromSplash(1);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("wanttologin"));
    }

    @Test
    public void searchTakesTheStreamsObjectTypeAndAddAsksForTheLoginOrOffersTheCreateScreens() throws Exception {
        startMainFromSplash(1);
        page(3);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity searchScreen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // The search screen opens on the tab matching page 3's object type, type 5.
        assertEquals(5, searchScreen.mTabs.getActiveTab().item.type); // Fotoalbum

        shadowOf(main).clickMenuItem(R.id.action_add);
        // While logged out the add action opens the login screen instead of a menu.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn("mads@bilsnak.example", 1);
        shadowOf(main).clickMenuItem(R.id.action_add);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(6, popup.getMenu().size());
        // The popup's listener is called directly with each menu item, as a tap would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.create_forumgrouptopic));
        Intent group = nextStarted();
        assertEquals(AddForumTopicActivity.class.getName(), group.getComponent().getClassName());
        // The group topic entry reuses the forum topic screen with the IsGroup extra set.
        assertTrue(group.getBooleanExtra("IsGroup", false));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.create_classified));
        assertEquals(AddClassifiedActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
