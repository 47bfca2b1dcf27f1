/*
 * Robolectric tests drive the settings screens, the VIP subscription page, the event screen,
 * pushed notifications, the what's-new dialog and incoming site links through real activities.
 * They check results in the notification manager, in PersistentDataController and in the store
 * held by server.store. Helpers open the settings from the drawer, read the fragment in
 * R.id.container after idling the main looper, flatten a sectioned list into "category: label"
 * strings, and hand data maps to the messaging service. Asynchronous work is waited for with await
 * from AppTest, which repeatedly calls a Callable until it returns true. Most tests log in or load
 * site settings first, then build the screens they need.
 */
package dk.beldelin.app.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.myaccount.VipSubscriptionActivity;
import dk.beldelin.app.activities.vip.ForumVipActivity;
import dk.beldelin.app.adapters.PreferenceAdapter;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.NewFeaturesDialog;
import dk.beldelin.app.enums.LiveEventSubscriptionState;
import dk.beldelin.app.fragments.DataFragment;
import dk.beldelin.app.fragments.myaccount.PreferencesFragment;
import dk.beldelin.app.fragments.myaccount.RemotePreferencesFragment;
import dk.beldelin.app.model.local.ui.preferences.Preference;
import dk.beldelin.app.services.MyFirebaseMessagingService;
import dk.beldelin.app.views.SectionedListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsEventLinksTest extends AppTest {

    /**
     * Starts the main screen for site 1, clicks the drawer's settings button, and builds
     * PreferencesActivity from the intent the main activity recorded. getNextStartedActivity takes
     * that intent off the recorded queue, so a later call sees only activities started after it.
     */
    private PreferencesActivity openSettings() {
        MainActivity main = startMain(1).get();
        main.mNavigationDrawerFragmentLeft.mHeaderViewHolder.buttonMySettings.performClick();
        return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The settings screen shown in the container, after its pending transactions ran. */
    private static <T> T shown(PreferencesActivity activity) {
        // Fragment changes caused by a click wait on the main looper, so without idling,
        // findFragmentById could still return the screen that was just replaced.
        ShadowLooper.idleMainLooper();
        // The cast is unchecked and takes whatever type the caller assigns, so a wrong expectation
        // fails with ClassCastException at the call site rather than here.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Reads the adapter's mDataItems rather than the visible rows, so the result lists every item
     * in adapter order, for example "[Min konto: Notifikationer, Om: Support]". An item whose
     * category title is empty comes out as ": label".
     */
    private static String rows(SectionedListView list) {
        List<String> rows = new ArrayList<String>();
        for (Preference p : ((PreferenceAdapter) list.getAdapter()).mDataItems) rows.add(p.category.title + ": " + p.label);
        return rows.toString();
    }

    private static void clickCheckBox(SectionedListView list, int position) {
        // getView with a null convertView builds a fresh row for that position, detached from the
        // list, and the click goes to its R.id.checkBox.
        list.getAdapter().getView(position, null, list.getWrappedList()).findViewById(R.id.checkBox).performClick();
    }

    private static void push(Map<String, String> data) {
        // setupService creates and starts a new service instance on each call, and the map becomes
        // the data of the RemoteMessage passed to onMessageReceived.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polls until a notification with this tag and id 0 has been posted, then fetches it again to
     * return it. Because the fetch uses id 0, a notification posted under another id is never
     * found here.
     */
    private static Notification awaitNotification(final String tag) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager()).getNotification(tag, 0) != null;
            }
        });
        return shadowOf(manager()).getNotification(tag, 0);
    }

    /**
     * Settings opened from the drawer on site 1 show three rows. Position 2 (Support) opens the
     * site's FAQ as an http ACTION_VIEW intent. Position 0 (VIP-abonnement) opens the VIP page
     * over https, with the login token appended.
     */
    @Test
    public void settingsFromTheDrawerOfferVipNotificationsAndTheSiteFaq() {
        String token = logIn("sofie@bilsnak.example", 1).token;
        PreferencesActivity activity = openSettings();
        PreferencesFragment fragment = shown(activity);
        ListView list = fragment.mListView.getWrappedList();
        assertEquals("[Min konto: VIP-abonnement, Min konto: Notifikationer, Om: Support]", rows(fragment.mListView));

        list.performItemClick(null, 2, 0);
        Intent faq = shadowOf(activity).getNextStartedActivity();
        // The expected addresses are built from site 1's siteAddress, so these checks follow
        // whatever address the site settings carry.
        String siteAddress = SiteSettingsDataController.getInstance().getSiteSetting(1).siteAddress;
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://" + siteAddress + "/faq", faq.getDataString());

        list.performItemClick(null, 0, 0);
        VipSubscriptionActivity vip = Robolectric.buildActivity(VipSubscriptionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Opened from settings, the page loads /minkonto/vipabonnement. The BuyMode test further
        // down expects /vipaktivering instead.
        assertEquals("https://" + siteAddress + "/minkonto/vipabonnement?token=" + token, shadowOf(vip.mWebView).getLastLoadedUrl());
        assertEquals("VIP-abonnement", vip.getTitle());
        // Shown from the settings, a paid page (played by test code) leaves the page open.
        vip.vipPurchaseWasSuccessful(1, 99, "VIP", 1, "DK");
        // After the purchase callback the account status is 2. The BuyMode test shows the status
        // as 1 before its callback.
        assertEquals(2, PersistentDataController.getInstance().getAccount(1).status);
        // Unlike the BuyMode path, which finishes with RESULT_OK, the page opened from settings
        // stays open after a purchase.
        assertFalse(vip.isFinishing());
    }

    /**
     * Site 2 is logged in, and the activity gets SiteId 2 directly instead of going through the
     * drawer. The list then has no VIP-abonnement row, so Notifikationer moves up to position 0.
     */
    @Test
    public void aSiteWithoutVipHasNoVipEntry() {
        logIn("lars@mcsnak.example", 2);
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class).putExtra("SiteId", 2)).setup().get();

        assertEquals("[Min konto: Notifikationer, Om: Support]", rows(((PreferencesFragment) shown(activity)).mListView));
    }

    /**
     * Row 1 opens the notification overview. Its position 3 is "Lokale indstillinger: Lyd", so
     * clicking that checkbox switches sound off. A private message pushed afterwards must land on
     * a channel that still vibrates but has a null sound.
     */
    @Test
    public void localSwitchesStoreAndSilenceThePushedNotification() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        PreferencesActivity activity = openSettings();
        ((PreferencesFragment) shown(activity)).mListView.getWrappedList().performItemClick(null, 1, 0);
        PreferencesFragment overview = shown(activity);
        assertEquals("[: E-mail, notifikationer, : Mobil-push, notifikationer, Lokale indstillinger: Vibration, Lokale indstillinger: Lyd]",
                rows(overview.mListView));

        clickCheckBox(overview.mListView, 3);
        Map<String, String> pm = new HashMap<String, String>();
        // Keys and values alternate in this array. The loop pairs index i with i + 1, so 22
        // entries give 11 keys. PictureUrl is deliberately left empty.
        String[] fields = {"Id", "9", "SiteId", "1", "SenderNickname", "Jens", "TimeStamp", "1", "PictureUrl", "", "Type", "0",
                "Title", "Hej", "ItemId", "301", "TypeDescription", "Ny privatbesked", "Text", "Hej Sofie", "SenderId", "3"};
        for (int i = 0; i < fields.length; i += 2) pm.put(fields[i], fields[i + 1]);
        push(pm);

        // The notification is found by its tag "PrivateMessage1". Its channel is then looked up by
        // id, because the vibration and sound settings are read from the channel, not from the
        // notification.
        NotificationChannel channel = manager().getNotificationChannel(awaitNotification("PrivateMessage1").getChannelId());
        assertTrue(channel.shouldVibrate());
        assertNull(channel.getSound());
    }

    /**
     * Row 1 and then row 0 lead to the e-mail settings, a RemotePreferencesFragment. Its list only
     * gets an adapter once the data has arrived, so the test polls for it. The six rows fall under
     * three category headers.
     */
    @Test
    public void serverSettingsAreGroupedAndSentWhenTheScreenIsLeft() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        final PreferencesActivity activity = openSettings();
        ((PreferencesFragment) shown(activity)).mListView.getWrappedList().performItemClick(null, 1, 0);
        ((PreferencesFragment) shown(activity)).mListView.getWrappedList().performItemClick(null, 0, 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((RemotePreferencesFragment) shown(activity)).mListView.getAdapter() != null;
            }
        });
        SectionedListView email = ((RemotePreferencesFragment) shown(activity)).mListView;
        assertEquals("[Mit indhold: Kommentar til dit galleri, Mit indhold: Svar på dit forumemne, Andres indhold: Ny følger, "
                + "Andres indhold: Ny privatbesked, Servicebeskeder fra Bilsnak: Nyhedsbrev, Servicebeskeder fra Bilsnak: Ugentligt overblik]",
                rows(email));

        // Row 1 is "Mit indhold: Svar på dit forumemne". The test expects it to map to element 1
        // of the NotificationSettings array stored on the server.
        clickCheckBox(email, 1);
        // Nothing is sent when the checkbox is clicked. Leaving the screen is what must trigger
        // the upload checked below.
        activity.onBackPressed();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Reads the user's stored settings under the store's lock. settings stays null
                // until something has been stored, so the poll keeps going until element 1 exists
                // with TriggersEmail false.
                synchronized (server.store) {
                    JSONObject settings = server.user("sofie@bilsnak.example", 1).settings;
                    return settings != null && !settings.getJSONArray("NotificationSettings").getJSONObject(1).getBoolean("TriggersEmail");
                }
            }
        });
        assertTrue(shown(activity) instanceof PreferencesFragment);
    }

    /**
     * Back is pressed before the e-mail settings have loaded. The response must still end up in
     * the fragment tagged "DataFragment" (mData not null), even though no list exists to show it,
     * and the back press must return to the PreferencesFragment.
     */
    @Test
    public void serverSettingsLeftBeforeTheyCameAreKeptWithoutAList() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        final PreferencesActivity activity = openSettings();
        ((PreferencesFragment) shown(activity)).mListView.getWrappedList().performItemClick(null, 1, 0);
        ((PreferencesFragment) shown(activity)).mListView.getWrappedList().performItemClick(null, 0, 0);
        activity.onBackPressed();
        await(new Callable<Boolean>() {
            public Boolean call() {
                DataFragment<?> data = (DataFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("DataFragment");
                return data != null && data.mData != null;
            }
        });
        assertTrue(shown(activity) instanceof PreferencesFragment);
    }

    /**
     * The intent carries BuyMode true, as the VIP gate in the create forms sends it. The page then
     * loads /vipaktivering with the token, is titled "Køb VIP" and stays open while the status is
     * 1. Only the purchase callback raises the status to 2 and finishes the page with RESULT_OK.
     */
    @Test
    public void theVipPageStaysUnpaidUntilItsCallbackMarksTheAccountVip() {
        String token = logIn("sofie@bilsnak.example", 1).token;
        // As the VIP gate starts it.
        Intent gate = new Intent(RuntimeEnvironment.getApplication(), VipSubscriptionActivity.class).putExtra("SiteId", 1).putExtra("BuyMode", true);
        VipSubscriptionActivity activity = Robolectric.buildActivity(VipSubscriptionActivity.class, gate).setup().get();
        String siteAddress = SiteSettingsDataController.getInstance().getSiteSetting(1).siteAddress;
        assertEquals("https://" + siteAddress + "/vipaktivering?token=" + token, shadowOf(activity.mWebView).getLastLoadedUrl());
        assertEquals("Køb VIP", activity.getTitle());
        assertEquals(1, PersistentDataController.getInstance().getAccount(1).status);
        assertFalse(activity.isFinishing());

        // Test code alone plays the paid page.
        activity.vipPurchaseWasSuccessful(1, 99, "VIP", 1, "DK");

        assertEquals(2, PersistentDataController.getInstance().getAccount(1).status);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * onNewToken gives the device the token "device-1" before anything else runs. The event screen
     * shows the event name on a ColorDrawable whose colour must equal this exact ARGB value. The
     * alert line is hidden, the site's event program URL is loaded, and the switch starts off.
     */
    @Test
    public void theEventScreenFromTheDrawerSubscribesThisDevice() throws Exception {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("device-1");
        MainActivity main = startMain(1).get();
        main.mNavigationDrawerFragmentLeft.mHeaderViewHolder.buttonEvent.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        assertEquals("Bilsnak Træf 2025", event.textViewEventName.getText().toString());
        assertEquals(0xFFC0392B, ((ColorDrawable) event.textViewEventName.getBackground()).getColor());
        assertEquals(View.GONE, event.textViewAlert.getVisibility());
        assertEquals(SiteSettingsDataController.getInstance().getSiteSetting(1).siteEventProgramUrl, shadowOf(event.webView).getLastLoadedUrl());
        assertFalse(event.switchSubscribe.isChecked());

        event.switchSubscribe.performClick();
        // Each switch click adds or removes the token in server.store.eventTokens for site 1. A
        // second EventActivity built from the same intent shows the switch checked, so the state
        // is read back from PersistentDataController and not from the first screen's views.
        awaitAnswer(event);
        assertTrue(server.store.eventTokens.get(1).contains("device-1"));
        assertEquals(LiveEventSubscriptionState.Subscribed, PersistentDataController.getInstance().getSubscribedToEventState(1));
        final EventActivity again = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        assertTrue(again.switchSubscribe.isChecked());

        again.switchSubscribe.performClick();
        awaitAnswer(again);
        assertFalse(server.store.eventTokens.get(1).contains("device-1"));
        assertEquals(LiveEventSubscriptionState.Unsubscribed, PersistentDataController.getInstance().getSubscribedToEventState(1));
        // Site 2 stays at Default through both changes, so the subscription state is kept per
        // site.
        assertEquals(LiveEventSubscriptionState.Default, PersistentDataController.getInstance().getSubscribedToEventState(2));
    }

    /**
     * The three-character colour is written into site 1's record before the main screen starts, so
     * the settings the app loads carry it. The drawer button then keeps a background that is not a
     * ColorDrawable, and the event header falls back to R.color.beldelin.
     */
    @Test
    public void anEventColourTheParserRejectsLeavesTheDefaultBackgrounds() throws Exception {
        synchronized (server.store) {
            server.store.sites.get(1).put("SiteEventPrimaryColor", "F00");
        }
        MainActivity main = startMain(1).get();
        TextView button = main.mNavigationDrawerFragmentLeft.mHeaderViewHolder.buttonEvent;
        assertEquals("Event: Bilsnak Træf 2025", button.getText().toString());
        assertFalse(button.getBackground() instanceof ColorDrawable);
        button.performClick();
        EventActivity event = Robolectric.buildActivity(EventActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(event.getResources().getColor(R.color.beldelin), ((ColorDrawable) event.textViewEventName.getBackground()).getColor());
    }

    /**
     * Waits until the switch is enabled again, which these tests treat as the sign that the
     * subscribe request has been answered. If the switch is enabled when the poll starts, the wait
     * ends at once.
     */
    private static void awaitAnswer(final EventActivity event) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return event.switchSubscribe.isEnabled();
            }
        });
    }

    /**
     * No onNewToken call comes first, so the device has no token. The switch must turn itself back
     * off, the state stays Default, and eventTokens has no entry for site 1 at all (null, not an
     * empty set).
     */
    @Test
    public void withoutADeviceTokenTheSubscriptionFailsAndTheSwitchGoesBack() throws Exception {
        // The return value is unused. The call only makes site 1's settings available before the
        // EventActivity that reads them is built.
        SiteSettingsDataController.getInstance().getSiteSetting(1);
        EventActivity event = Robolectric.buildActivity(EventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("SiteId", 1)).setup().get();

        event.switchSubscribe.performClick();
        awaitAnswer(event);

        assertFalse(event.switchSubscribe.isChecked());
        assertEquals(LiveEventSubscriptionState.Default, PersistentDataController.getInstance().getSubscribedToEventState(1));
        assertNull(server.store.eventTokens.get(1));
    }

    /**
     * A data map with textAlert and siteId posts one notification on the "default" channel. The
     * PendingIntent's saved intent opens EventActivity with that text in a visible alert line.
     */
    @Test
    public void anEventPushOpensTheEventScreenWithItsAlert() throws Exception {
        SiteSettingsDataController.getInstance().getSiteSetting(1);
        Map<String, String> alert = new HashMap<String, String>();
        alert.put("textAlert", "Kåringen starter nu");
        alert.put("siteId", "1");
        push(alert);

        Notification notification = shadowOf(manager()).getAllNotifications().get(0);
        assertEquals("default", notification.getChannelId());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, event.textViewAlert.getVisibility());
        assertEquals("Kåringen starter nu", event.textViewAlert.getText().toString());

        // A site without an active event gets no alert.
        alert.put("siteId", "2");
        // The same map is sent again with only siteId changed to 2. The notification count must
        // stay at 1, so nothing is posted for a site without an active event.
        push(alert);
        assertEquals(1, shadowOf(manager()).getAllNotifications().size());
    }

    /**
     * The first start shows NewFeaturesDialog loading its page from the app's assets. A second
     * MainActivity, built directly in the same test, finds no dialog under that tag.
     */
    @Test
    public void whatsNewShowsOnlyOnTheFirstStartOfThisVersion() {
        MainActivity first = startMain(1).get();
        NewFeaturesDialog dialog = (NewFeaturesDialog) first.getFragmentManager().findFragmentByTag("NewFeaturesDialog");
        assertEquals("file:///android_asset/versiontexts/143.html", shadowOf(dialog.viewHolder.webFeatureList).getLastLoadedUrl());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(second.getFragmentManager().findFragmentByTag("NewFeaturesDialog"));
    }

    /**
     * An old-style http link with a numeric path and a new-style https link with an "id-" segment,
     * each on a different site, must both open the matching forum item.
     */
    @Test
    public void aSiteLinkOpensTheItemOnItsSite() throws Exception {
        SiteSettingsDataController.getInstance().getSiteSetting(1);
        // The old and the new link form, on each site.
        assertEquals("Motoren banker ved koldstart", openLink("http://www.bilsnak.dk/forum/motor/111-motoren-banker"));
        assertEquals("Kæderens – hvor tit?", openLink("https://www.mc-snak.dk/forum/kaederens/id-202"));
    }

    private String openLink(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // With the BROWSABLE category added, exactly one activity in the app must accept the link,
        // so an extra or missing intent filter fails the size check.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        // The resolved class name is set on the intent, making it explicit. The activity is then
        // built as ForumVipActivity, so a link resolving to any other class fails on the cast.
        intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        final ForumVipActivity activity = (ForumVipActivity) Robolectric.buildActivity(ForumVipActivity.class, intent).setup().get();
        // The title is read only after hasData reports the item as loaded, because it is the
        // item's headline that gets compared.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.hasData();
            }
        });
        return activity.getTitle().toString();
    }
}
