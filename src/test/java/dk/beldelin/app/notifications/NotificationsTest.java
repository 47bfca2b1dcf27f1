/*
 * Drives the app's notification features against the in-process test server and Robolectric's
 * shadows. These cover the main screen's badge bar and list buttons, and the lists with paging,
 * refresh, taps and clearing. They also cover push messages handed to the messaging service, the
 * system notifications those post and where tapping them leads, device token upload, and account
 * removal. Helpers seed and count the server's notes under the store's lock, open a list and wait
 * until rows are drawn, and map list positions past headers to child views. Another helper waits
 * for a tagged system notification to carry an expected title. Push-only tests load site settings
 * first instead of starting the main screen.
 */
package dk.beldelin.app.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.EventActivity;
import dk.beldelin.app.activities.MainActivity;
import dk.beldelin.app.activities.add.SendPrivateMessageActivity;
import dk.beldelin.app.activities.vip.GalleryVipActivity;
import dk.beldelin.app.activities.vip.PrivateMessageVipActivity;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.fragments.NotificationsFragment;
import dk.beldelin.app.fragments.StreamsFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.notifications.Notification;
import dk.beldelin.app.net.requests.GetSiteSettingsRequest;
import dk.beldelin.app.services.MyFirebaseMessagingService;
import dk.beldelin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    /**
     * Most tests sign in with this address; the server's numeric id for it is looked up per site.
     */
    static final String MADS = "mads@bilsnak.example";

    /**
     * Counts one user's unviewed notes in one area; the bar test pairs area 0, 1 and 2 with the
     * private messages, notifications and group notifications badges.
     */
    private int unread(int userId, int area) {
        synchronized (server.store) {
            int n = 0;
            // Reads happen inside the same lock as every other store access in this class.
            for (Store.Note note : server.store.notes) if (note.user == userId && note.area == area && !note.viewed) n++;
            return n;
        }
    }

    /** A notification the server keeps for the user, as its events make them. */
    private Store.Note note(int userId, int type, int area, int item, long ts) {
        synchronized (server.store) {
            Store.Note n = new Store.Note();
            // Ids start at 5000 and follow the list size: a store of 3 notes gives 5003, unique as
            // long as nothing is removed from the list.
            n.id = 5000 + server.store.notes.size();
            n.site = 1;
            n.user = userId;
            // The sender is fixed to one server user on site 1, whatever the recipient.
            n.sender = server.user("sofie@bilsnak.example", 1).id;
            n.type = type;
            n.area = area;
            n.item = item;
            // Title and text embed the id, so a list row or a posted notification can be matched
            // to the note that made it.
            n.title = "Titel " + n.id;
            n.text = "Tekst " + n.id;
            n.typeText = "Type " + type;
            // Timestamps are in seconds, as the tests derive them from currentTimeMillis()/1000;
            // the lists order by this value, newest first.
            n.ts = ts;
            server.store.notes.add(n);
            return n;
        }
    }

    private NotificationsFragment openList(MainActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // Clicking a bar button swaps the container's fragment; running pending transactions makes
        // the new fragment visible to shown() straight away.
        activity.getSupportFragmentManager().executePendingTransactions();
        final NotificationsFragment list = (NotificationsFragment) shown(activity);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Besides data and no load in flight, the wait requires more than two child views,
                // so rows are laid out before row() reads them.
                return list.mAdapter.getCount() > 0 && !list.mAdapter.mIsLoading && list.mListView.getChildCount() > 2;
            }
        });
        return list;
    }

    private static View row(NotificationsFragment list, int position) {
        // ListView children cover only what is on screen, so the child index is the item position
        // plus the header count minus the first visible position; with one header and position 3
        // first visible, item 5 is child 5+1-3=3.
        return list.mListView.getChildAt(position + list.mListView.getHeaderViewsCount() - list.mListView.getFirstVisiblePosition());
    }

    private void loadSettings() throws Exception {
        // Lets push tests rely on site data without starting the main screen, which would
        // otherwise load it.
        new GetSiteSettingsRequest().execute(SiteSettingsDataController.getInstance());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SiteSettingsDataController.getInstance().hasSiteSettings();
            }
        });
    }

    /** Delivers a push message to the app's messaging service, as the host does. */
    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key then value; an odd count makes the final read of keysAndValues[i
        // + 1] run past the array.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // A fresh service per message, built through Robolectric so its context is attached before
        // onMessageReceived runs.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
    }

    private void pushNotification(int id, int type, int itemId) {
        // All payload fields are strings; only id, type and item vary per call, and the title and
        // text embed the id as the server's notes do.
        push("Id", "" + id, "SiteId", "1", "IsViewed", "false", "SenderNickname", "Sofie", "TimeStamp", "1700000000", "PictureUrl", "",
                "Type", "" + type, "Title", "Titel " + id, "ItemId", "" + itemId, "TypeDescription", "Ny kommentar", "Text", "Tekst " + id, "SenderId", "2");
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits for the system notification with the tag to show the title. */
    private static android.app.Notification posted(final String tag, final String title) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Looks the notification up by tag and id 0; matching the title lets the wait skip
                // an older notification still under the same tag until its replacement arrives.
                android.app.Notification n = shadowOf(manager()).getNotification(tag, 0);
                return n != null && title.equals(n.extras.getString(android.app.Notification.EXTRA_TITLE));
            }
        });
        return shadowOf(manager()).getNotification(tag, 0);
    }

    private static Intent opens(android.app.Notification n) {
        // The saved intent inside the pending intent is what a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static Fragment shown(MainActivity activity) {
        // The main screen swaps its screens inside R.id.container, so the fragment there is the
        // one showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theBarShowsTheCountsAndItsButtonsSwitchBetweenStreamsAndTheThreeLists() throws Exception {
        logIn(MADS, 1);
        final MainActivity activity = startMain(1).get();
        final View bar = activity.findViewById(R.id.textViewPrivateMessagesBadge);
        // A visible badge means the unread counts have arrived from the server.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getVisibility() == View.VISIBLE;
            }
        });
        int mads = server.user(MADS, 1).id;
        View root = activity.getWindow().getDecorView();
        assertEquals("" + unread(mads, 0), text(root, R.id.textViewPrivateMessagesBadge));
        assertEquals("" + unread(mads, 1), text(root, R.id.textViewNotificationsBadge));
        assertEquals("" + unread(mads, 2), text(root, R.id.textViewGroupNotificationsBadge));

        int[] buttons = {R.id.btnPrivateMessages, R.id.btnNotifications, R.id.btnGroupNotifications};
        // Button index equals area number, so each click must show a list whose area matches the
        // loop index.
        for (int area = 0; area < 3; area++) {
            activity.findViewById(buttons[area]).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            assertEquals(area, ((NotificationsFragment) shown(activity)).mNotificationArea.area);
        }
        activity.findViewById(R.id.btnStreams).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity) instanceof StreamsFragment);
    }

    @Test
    public void aListShowsItsNotificationsRefreshesLoadsOlderOnesAndATapOpensTheItemScreen() throws Exception {
        logIn(MADS, 1);
        int mads = server.user(MADS, 1).id;
        // Seeds 25 comment notes (type 5, area 1, item 101) with timestamps 1000000 to 1000024,
        // more than one page of 20.
        for (int i = 0; i < 25; i++) note(mads, 5, 1, 101, 1000000 + i);
        final MainActivity activity = startMain(1).get();
        final NotificationsFragment list = openList(activity, R.id.btnNotifications);

        // newest first, a page of 20; the rows show type, title, text, date, picture and unread state
        assertEquals(20, list.mAdapter.getCount());
        Store.Note newest = null;
        // The newest note is the one with the highest timestamp among this user's area-1 notes;
        // the first row must show it.
        for (Store.Note n : server.store.notes) if (n.user == mads && n.area == 1 && (newest == null || n.ts > newest.ts)) newest = n;
        final View first = row(list, 0);
        assertEquals(newest.typeText, text(first, R.id.textViewType));
        assertEquals(newest.title, text(first, R.id.textViewTitle));
        assertEquals(newest.text, text(first, R.id.textViewDescription));
        assertFalse(text(first, R.id.textViewDate).isEmpty());
        assertEquals(activity.getResources().getColor(newest.viewed ? R.color.notifications_read : R.color.notifications_unread),
                ((ColorDrawable) first.getBackground()).getColor());
        // The row picture loads asynchronously, so the test waits for a drawable rather than
        // asserting at once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) first.findViewById(R.id.imageView)).getDrawable() != null;
            }
        });

        // scrolling to the end loads the older ones
        for (int i = 0; i < 20; i++) {
            list.mListView.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.mAdapter.getCount() > 20 && !list.mAdapter.mIsLoading;
            }
        });
        // The last item is the oldest seeded note, timestamp 1000000, so the older page continues
        // the newest-first order.
        assertEquals(1000000, ((Notification) list.mAdapter.getItem(list.mAdapter.getCount() - 1)).timestamp);

        // a pull to refresh brings a new one to the top
        final Store.Note latest = note(mads, 5, 1, 102, System.currentTimeMillis() / 1000 + 86400);
        list.onRefresh();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((Notification) list.mAdapter.getItem(0)).id == latest.id;
            }
        });

        // tapping a comment notification slides up its item screen and marks the row read
        list.mListView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The position passed counts header views, as performItemClick takes ListView positions
        // rather than adapter positions.
        list.mListView.performItemClick(row(list, 0), list.mListView.getHeaderViewsCount(), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryVipActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, started.getIntExtra("ItemId", 0));
        assertEquals(1, started.getIntExtra("SiteId", 0));
        assertEquals(R.anim.activity_transition_slideup, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        // The tapped row is marked viewed in the adapter at once.
        assertTrue(((Notification) list.mAdapter.getItem(0)).isViewed);
    }

    @Test
    public void aTypeWithNoScreenAsksAndThenOpensTheSitesRedirectAddressInTheBrowser() throws Exception {
        Account account = logIn(MADS, 1);
        // A type-1 note with item 0: tapping it starts no activity and shows a confirmation dialog
        // instead.
        Store.Note note = note(server.user(MADS, 1).id, 1, 1, 0, System.currentTimeMillis() / 1000 + 86400);
        MainActivity activity = startMain(1).get();
        NotificationsFragment list = openList(activity, R.id.btnNotifications);

        list.mListView.performItemClick(row(list, 0), list.mListView.getHeaderViewsCount(), 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(shadowOf(activity).getNextStartedActivity());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirmleaveapp");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the positive button, which starts the browser intent.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The address combines the site address, the note id, the account token and source=2.
        assertEquals("https://" + SiteSettingsDataController.getInstance().getSiteSetting(1).siteAddress + "/notification/redirect/"
                + note.id + "?token=" + account.token + "&source=2", started.getDataString());
    }

    @Test
    public void clearingAListClearsItOnTheServerThenTheCountsAndTheListRefreshAndThePrivateMessagesMenuStartsANewMessage() throws Exception {
        logIn(MADS, 1);
        final int mads = server.user(MADS, 1).id;
        final MainActivity activity = startMain(1).get();
        final NotificationsFragment list = openList(activity, R.id.btnNotifications);
        final View badge = activity.findViewById(R.id.textViewNotificationsBadge);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });

        // Clearing acts on the open list's area only.
        shadowOf(activity).clickMenuItem(R.id.action_clear_notifications);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The badge ends INVISIBLE rather than GONE, and the first row must also be marked
                // viewed.
                return badge.getVisibility() == View.INVISIBLE && ((Notification) list.mAdapter.getItem(0)).isViewed;
            }
        });
        assertEquals(0, unread(mads, 1));
        // Private messages keep their unread entries, so clearing area 1 did not touch area 0.
        assertTrue(unread(mads, 0) > 0);
        assertEquals(activity.getResources().getColor(R.color.notifications_read), ((ColorDrawable) row(list, 0).getBackground()).getColor());

        openList(activity, R.id.btnPrivateMessages);
        // With the private messages list open, the menu offers sending a new message, which starts
        // the compose screen for site 1.
        shadowOf(activity).clickMenuItem(R.id.action_send_privatemessage);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendPrivateMessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("SiteId", 0));
    }

    @Test
    public void aTextAlertForASiteWithAnActiveEventPostsANotificationThatOpensTheEventScreen() throws Exception {
        loadSettings();
        // The site-2 alert posts nothing, as only one notification results; the site-1 alert posts
        // on channel "default", titled with that site's event name and opening the event screen.
        push("textAlert", "Ingen event her", "siteId", "2");
        push("textAlert", "Træffet starter nu", "siteId", "1");

        List<android.app.Notification> all = shadowOf(manager()).getAllNotifications();
        assertEquals(1, all.size());
        android.app.Notification n = all.get(0);
        assertEquals("default", n.getChannelId());
        assertNotNull(manager().getNotificationChannel("default"));
        assertEquals(SiteSettingsDataController.getInstance().getSiteSetting(1).siteEventName, n.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Træffet starter nu", n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(EventActivity.class.getName(), opens(n).getComponent().getClassName());
        assertEquals(1, opens(n).getIntExtra("SiteId", 0));
    }

    @Test
    public void pushedEventsAndPrivateMessagesPostOneNotificationPerSiteThatOpensTheItemThenTheList() throws Exception {
        loadSettings();
        // The first comment push posts a single-item notification under the site's comment tag
        // that opens the pushed item.
        pushNotification(901, 5, 101);
        android.app.Notification one = posted(Helper.getNewCommentNotificationTag(1), "Titel 901");
        // A notification on a channel that does not exist is never shown.
        assertNotNull(manager().getNotificationChannel(one.getChannelId()));
        assertEquals("Tekst 901", one.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(GalleryVipActivity.class.getName(), opens(one).getComponent().getClassName());
        assertEquals(101, opens(one).getIntExtra("ItemId", 0));

        // A second push under the same tag replaces it with a summary counting 2 that opens the
        // main screen with the Notifications flag.
        pushNotification(902, 4, 111);
        android.app.Notification several = posted(Helper.getNewCommentNotificationTag(1), "Hændelser på Bilsnak");
        assertEquals("Du har 2 nye hændelser", several.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), opens(several).getComponent().getClassName());
        assertTrue(opens(several).getBooleanExtra("Notifications", false));

        // Private messages (type 0) use their own per-site tag and follow the same
        // single-then-summary pattern, flagged PrivateMessages.
        pushNotification(301, 0, 301);
        android.app.Notification pm = posted(PrivateMessageNotification.getTag(1), "Titel 301");
        assertEquals(PrivateMessageVipActivity.class.getName(), opens(pm).getComponent().getClassName());
        assertEquals(301, opens(pm).getIntExtra("ItemId", 0));
        pushNotification(303, 0, 303);
        android.app.Notification pms = posted(PrivateMessageNotification.getTag(1), "Privatbeskeder på Bilsnak");
        assertEquals("Du har 2 nye privatbeskeder", pms.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertTrue(opens(pms).getBooleanExtra("PrivateMessages", false));
        // Two notifications remain, one per tag, since each summary replaced the earlier
        // notification under its tag.
        assertEquals(2, shadowOf(manager()).size());
    }

    @Test
    public void aNewTokenIsStoredAndSentWithTheNextTokenCheck() throws Exception {
        logIn(MADS, 1);
        // The new token arrives before the main screen starts; the wait then shows the app uploads
        // it to the server's user record once the main screen runs.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-42");
        startMain(1);

        final Store.User mads = server.user(MADS, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.store) {
                    return "device-42".equals(mads.deviceToken);
                }
            }
        });
    }

    @Test
    public void tappingAGroupedNotificationOpensThatSitesListWhichClearsTheReceivedEntriesAndTheSystemNotification() throws Exception {
        logIn(MADS, 1);
        logIn(MADS, 2);
        // The main screen runs on site 2, so tapping the site-1 summary must switch the active
        // site to 1.
        ActivityController<MainActivity> main = startMain(2);
        pushNotification(901, 5, 101);
        posted(Helper.getNewCommentNotificationTag(1), "Titel 901");
        pushNotification(902, 4, 111);
        Intent tap = opens(posted(Helper.getNewCommentNotificationTag(1), "Hændelser på Bilsnak"));

        // newIntent delivers the tap to the running activity, as a tap reaching an open screen
        // would.
        main.newIntent(tap);
        main.get().getSupportFragmentManager().executePendingTransactions();
        NotificationsFragment list = (NotificationsFragment) shown(main.get());
        assertEquals(1, list.mSiteId);
        assertEquals(1, list.mNotificationArea.area);
        assertEquals(1, SiteSettingsDataController.getInstance().getActiveSiteId());
        // Opening the list empties that site's received entries and cancels its system
        // notifications, hence the wait for an empty manager.
        assertTrue(NotificationController.getInstance().getReceivedNotifications(1).isEmpty());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager()).size() == 0;
            }
        });
    }

    @Test
    public void aGroupedNotificationTappedWhileTheMainScreenIsNotRunningOpensThatSitesList() throws Exception {
        logIn(MADS, 1);
        logIn(MADS, 2);
        // The main screen is not started here; a new MainActivity built from the tap intent must
        // still show site 1's list.
        SiteSettingsDataController.getInstance().setActiveSiteId(2);
        pushNotification(901, 5, 101);
        posted(Helper.getNewCommentNotificationTag(1), "Titel 901");
        pushNotification(902, 4, 111);
        MainActivity events = Robolectric.buildActivity(MainActivity.class,
                opens(posted(Helper.getNewCommentNotificationTag(1), "Hændelser på Bilsnak"))).setup().get();
        assertEquals(1, ((NotificationsFragment) shown(events)).mNotificationArea.area);
        assertEquals(1, ((NotificationsFragment) shown(events)).mSiteId);
        assertTrue(NotificationController.getInstance().getReceivedNotifications(1).isEmpty());

        pushNotification(301, 0, 301);
        posted(PrivateMessageNotification.getTag(1), "Titel 301");
        pushNotification(303, 0, 303);
        MainActivity pms = Robolectric.buildActivity(MainActivity.class,
                opens(posted(PrivateMessageNotification.getTag(1), "Privatbeskeder på Bilsnak"))).setup().get();
        assertEquals(0, ((NotificationsFragment) shown(pms)).mNotificationArea.area);
        assertTrue(NotificationController.getInstance().getReceivedPrivateMessages(1).isEmpty());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager()).size() == 0;
            }
        });
        // An intent without extras opens the streams screen.
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get()) instanceof StreamsFragment);
    }

    @Test
    public void removingTheAccountHidesTheBarAndTakesTheMainScreenFromAListBackToTheStreams() throws Exception {
        Account account = logIn(MADS, 1);
        MainActivity activity = startMain(1).get();
        openList(activity, R.id.btnPrivateMessages);
        View bar = activity.findViewById(R.id.btnStreams);
        assertTrue(bar.isShown());

        // Removing the only signed-in account hides the bar and moves the main screen from the
        // list back to the streams.
        AccountService.getInstance().removeAccount(account);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(bar.isShown());
        assertTrue(shown(activity) instanceof StreamsFragment);
    }

    @Test
    public void aRepeatedPushOfAnItemReplacesItsEntryWhileOtherTypesAndTheIidSenderAddNothing() throws Exception {
        loadSettings();
        pushNotification(901, 5, 101);
        posted(Helper.getNewCommentNotificationTag(1), "Titel 901");
        // A repeat push for the same item replaces the earlier entry, so only id 903 remains; the
        // type-1 push and the iid-sender message add nothing.
        pushNotification(903, 5, 101);
        pushNotification(904, 1, 102);
        push("from", "google.com/iid", "Id", "905", "SiteId", "1", "Type", "4");

        List<Notification> received = NotificationController.getInstance().getReceivedNotifications(1);
        assertEquals(1, received.size());
        assertEquals(903, received.get(0).id);
    }

    @Test
    public void whenTheServerRefusesClearingLeavesTheNotificationsAndARefreshReportsTheFailure() throws Exception {
        Account account = logIn(MADS, 1);
        int mads = server.user(MADS, 1).id;
        final MainActivity activity = startMain(1).get();
        NotificationsFragment list = openList(activity, R.id.btnNotifications);
        int unread = unread(mads, 1);
        // With the token revoked, the server refuses the calls: clearing shows an error dialog and
        // leaves the unread count unchanged.
        server.revoke(account.token);

        shadowOf(activity).clickMenuItem(R.id.action_clear_notifications);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null;
            }
        });
        assertEquals(unread, unread(mads, 1));

        // A refresh then reports the failure in a toast but keeps the rows already loaded.
        list.onRefresh();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Der skete en uventet fejl, prøv igen.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(list.mAdapter.getCount() > 0);
    }
}
