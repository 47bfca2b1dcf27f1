package dk.beldelin.app.notifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.MainActivity;
import dk.beldelin.app.activities.vip.GalleryVipActivity;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.fragments.NotificationsFragment;
import dk.beldelin.app.fragments.StreamsFragment;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.notifications.Notification;
import dk.beldelin.app.net.requests.GetSiteSettingsRequest;
import dk.beldelin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    static final String MADS = "mads@bilsnak.example";

    /** The main screen as the splash screen leaves it: site settings loaded, site 1 active. */
    private ActivityController<MainActivity> startMain(Intent intent) throws Exception {
        // Picasso's singleton would keep the picture threads of an earlier test, which end with it
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        new GetSiteSettingsRequest().execute(SiteSettingsDataController.getInstance());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SiteSettingsDataController.getInstance().hasSiteSettings();
            }
        });
        SiteSettingsDataController.getInstance().setActiveSiteId(1);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private int unread(int userId, int area) {
        synchronized (server.store) {
            int n = 0;
            for (Store.Note note : server.store.notes) if (note.user == userId && note.area == area && !note.viewed) n++;
            return n;
        }
    }

    /** A notification the server keeps for the user, as its events make them. */
    private Store.Note note(int userId, int type, int area, int item, long ts) {
        synchronized (server.store) {
            Store.Note n = new Store.Note();
            n.id = 5000 + server.store.notes.size();
            n.site = 1;
            n.user = userId;
            n.sender = server.user("sofie@bilsnak.example", 1).id;
            n.type = type;
            n.area = area;
            n.item = item;
            n.title = "Titel " + n.id;
            n.text = "Tekst " + n.id;
            n.typeText = "Type " + type;
            n.ts = ts;
            server.store.notes.add(n);
            return n;
        }
    }

    private NotificationsFragment openList(MainActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        final NotificationsFragment list = (NotificationsFragment) shown(activity);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.mAdapter.getCount() > 0 && !list.mAdapter.mIsLoading && list.mListView.getChildCount() > 2;
            }
        });
        return list;
    }

    private static View row(NotificationsFragment list, int position) {
        return list.mListView.getChildAt(position + list.mListView.getHeaderViewsCount() - list.mListView.getFirstVisiblePosition());
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theBarShowsTheCountsAndItsButtonsSwitchBetweenStreamsAndTheThreeLists() throws Exception {
        logIn(MADS, 1);
        final MainActivity activity = startMain(null).get();
        final View bar = activity.findViewById(R.id.textViewPrivateMessagesBadge);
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
        for (int i = 0; i < 25; i++) note(mads, 5, 1, 101, 1000000 + i);
        final MainActivity activity = startMain(null).get();
        final NotificationsFragment list = openList(activity, R.id.btnNotifications);

        // newest first, a page of 20; the rows show type, title, text, date, picture and unread state
        assertEquals(20, list.mAdapter.getCount());
        Store.Note newest = null;
        for (Store.Note n : server.store.notes) if (n.user == mads && n.area == 1 && (newest == null || n.ts > newest.ts)) newest = n;
        final View first = row(list, 0);
        assertEquals(newest.typeText, text(first, R.id.textViewType));
        assertEquals(newest.title, text(first, R.id.textViewTitle));
        assertEquals(newest.text, text(first, R.id.textViewDescription));
        assertFalse(text(first, R.id.textViewDate).isEmpty());
        assertEquals(activity.getResources().getColor(newest.viewed ? R.color.notifications_read : R.color.notifications_unread),
                ((ColorDrawable) first.getBackground()).getColor());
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
        list.mListView.performItemClick(row(list, 0), list.mListView.getHeaderViewsCount(), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryVipActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, started.getIntExtra("ItemId", 0));
        assertEquals(1, started.getIntExtra("SiteId", 0));
        assertEquals(R.anim.activity_transition_slideup, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(((Notification) list.mAdapter.getItem(0)).isViewed);
    }

    @Test
    public void aTypeWithNoScreenAsksAndThenOpensTheSitesRedirectAddressInTheBrowser() throws Exception {
        Account account = logIn(MADS, 1);
        Store.Note note = note(server.user(MADS, 1).id, 1, 1, 0, System.currentTimeMillis() / 1000 + 86400);
        MainActivity activity = startMain(null).get();
        NotificationsFragment list = openList(activity, R.id.btnNotifications);

        list.mListView.performItemClick(row(list, 0), list.mListView.getHeaderViewsCount(), 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(shadowOf(activity).getNextStartedActivity());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirmleaveapp");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://" + SiteSettingsDataController.getInstance().getSiteSetting(1).siteAddress + "/notification/redirect/"
                + note.id + "?token=" + account.token + "&source=2", started.getDataString());
    }
}
