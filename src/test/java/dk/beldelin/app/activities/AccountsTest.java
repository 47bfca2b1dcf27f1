/*
 * Robolectric tests of account handling against the test server: sign-in from the drawer, a
 * rejected password, prompts that open the login screen, log-out, the token check on a site switch
 * and the drawer's account entries. Tests read the server's store only inside synchronized
 * (server.store) blocks, and use await wherever the app answers after a request. Each started()
 * call consumes one started intent, so a test checks the screens an action opens in the order they
 * were started.
 */
package dk.beldelin.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.add.SendPrivateMessageActivity;
import dk.beldelin.app.activities.vip.UserVipActivity;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.PickFriendDialog;
import dk.beldelin.app.fragments.NavigationDrawerFragment;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.services.MyFirebaseMessagingService;
import dk.beldelin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTest {

    /** The main screen as Splash leaves it: site settings loaded and the site active. */
    static NavigationDrawerFragment.HeaderViewHolder drawer(MainActivity main) {
        // Reads the left drawer's header holder straight from fields, so the activity must already
        // be set up; tests call it anew after each resume rather than keep the holder.
        return main.mNavigationDrawerFragmentLeft.mHeaderViewHolder;
    }

    /**
     * Pops the next started intent; with none, getNextStartedActivity returns null and
     * getComponent throws, which fails the test.
     */
    static Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * button is a DialogInterface.BUTTON_* constant; idling afterwards runs the work the click
     * posts before the test checks its effects.
     */
    static void answer(FragmentManager fm, String tag, int button) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the screen finishes or enables its login button again, so the caller checks only
     * after the server has answered either way.
     */
    private LoginActivity logInWith(Intent intent, String email, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.editTextEmail.setText(email);
        login.editTextPassword.setText(password);
        login.buttonLogin.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing() || login.buttonLogin.isEnabled();
            }
        });
        return login;
    }

    @Test
    public void logInFromTheDrawerStoresTheAccountAndTheMainScreenShowsIt() throws Exception {
        // A push token exists before sign-in, so the test can check that sign-in hands it to the
        // server as the user's device token.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("device-1");
        ActivityController<MainActivity> controller = startMain(1);
        MainActivity main = controller.get();
        // With no account the notifications bar is GONE; the last assertion checks that sign-in
        // makes it VISIBLE.
        assertEquals(View.GONE, main.mNotificationsBarFragment.mViewHolder.view.getVisibility());

        drawer(main).buttonLogin.performClick();
        Intent intent = started(main, LoginActivity.class);
        // Main is paused and stopped as while the login screen covers it; restart().resume() below
        // makes it redraw from the stored account.
        controller.pause().stop();
        LoginActivity login = logInWith(intent, "sofie@bilsnak.example", "sofie123");

        assertTrue(login.isFinishing());
        Account account = AccountService.getInstance().getAccount(1);
        Store.User sofie = server.user("sofie@bilsnak.example", 1);
        assertEquals(sofie.id, account.userId);
        synchronized (server.store) {
            // The stored token maps to this user on the server, so the account holds what the
            // server issued.
            assertEquals((Integer) sofie.id, server.store.tokens.get(account.token));
            assertEquals("device-1", sofie.deviceToken);
        }
        controller.restart().resume();
        assertEquals("Sofie", drawer(main).textViewNickname.getText().toString());
        assertEquals(View.VISIBLE, drawer(main).containerUserInfo.getVisibility());
        assertEquals(View.GONE, drawer(main).buttonLogin.getVisibility());
        assertEquals(View.VISIBLE, main.mNotificationsBarFragment.mViewHolder.view.getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStoresNothing() throws Exception {
        // Loads site 1's settings as startMain does, since here LoginActivity is built without the
        // main screen.
        SiteSettingsDataController.getInstance().getSiteSetting(1);
        Intent intent = new Intent().putExtra("SiteId", 1);
        LoginActivity login = logInWith(intent, "sofie@bilsnak.example", "forkert");

        DialogFragment error = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
        TextView message = (TextView) error.getDialog().findViewById(R.id.textView);
        assertEquals("Forkert e-mail eller adgangskode. Prøv igen.", message.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(AccountService.getInstance().getAccount(1));
    }

    @Test
    public void theFirstVisitQuestionAndAnActionThatNeedsAnAccountOpenTheLogin() throws Exception {
        // Site 2 has no account, so the main screen asks whether to log in; the positive answer
        // opens login for site 2.
        MainActivity main = startMain(2).get();
        answer(main.getSupportFragmentManager(), "wanttologin", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, started(main, LoginActivity.class).getIntExtra("SiteId", 0));

        // asked once per site
        main.setSite(SiteSettingsDataController.getInstance().getSiteSetting(2), main.mState);
        // Idling commits any dialog the repeated setSite would add, so its absence is checked
        // after the fact.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("wanttologin"));

        Intent profile = new Intent().putExtra("SiteId", 1).putExtra("ItemId", 1);
        final UserVipActivity vip = Robolectric.buildActivity(UserVipActivity.class, profile).setup().get();
        // The button is tapped only after the profile has loaded from the server.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return vip.mUserVip != null;
            }
        });
        vip.mViewHolder.buttonPrivateMessage.performClick();
        // No account exists on site 1 in this test, so a private message needs a login there
        // first.
        assertEquals(1, started(vip, LoginActivity.class).getIntExtra("SiteId", 0));
    }

    @Test
    public void logOutFromTheDrawerRemovesTheAccountAndRevokesTheToken() throws Exception {
        // The account is stored before the main screen starts, so it opens signed in.
        final Account account = logIn("sofie@bilsnak.example", 1);
        MainActivity main = startMain(1).get();
        final StringBuilder heard = new StringBuilder();
        // Records the site id of each removal; the other callbacks are not under test.
        AccountService.getInstance().mListeners.add(new AccountService.AccountServiceListener() {
            public void onAccountInvalidated(SiteSetting s) {
            }

            public void onAccountAdded(Account a) {
            }

            public void onAccountRemoved(int siteId) {
                heard.append(siteId);
            }
        });

        drawer(main).buttonLogout.performClick();
        // Idle so the confirm dialog's fragment is committed before answer looks it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        answer(main.getSupportFragmentManager(), "ConfirmLogout", DialogInterface.BUTTON_POSITIVE);

        assertNull(AccountService.getInstance().getAccount(1));
        assertEquals("1", heard.toString());
        assertEquals(View.VISIBLE, drawer(main).buttonLogin.getVisibility());
        // The server sees the revocation only through a request, which may end after the local
        // removal, so it is awaited.
        await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.store) {
                    return server.store.revoked.contains(account.token);
                }
            }
        });
    }

    @Test
    public void switchingSiteChecksTheTokenAndDropsARevokedOne() throws Exception {
        Account sofie = logIn("sofie@bilsnak.example", 1);
        // A stale local nickname lets the wait below tell that the app checked the token and took
        // the account fresh from the server.
        sofie.nickname = "gammelt navn";
        PersistentDataController.getInstance().updateAccount(sofie);
        Account lars = logIn("lars@mcsnak.example", 2);
        // Revoked on the server only, so the local copy of the second account still looks valid.
        server.revoke(lars.token);
        final MainActivity main = startMain(1).get();

        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Sofie".equals(AccountService.getInstance().getAccount(1).nickname);
            }
        });
        // Row of site 2 in the drawer list: header views, plus 1, plus its index in
        // mLoggedInSites; with one header and index 1 that is 1 + 1 + 1 = row 3.
        int row = main.mNavigationDrawerFragmentLeft.mDrawerListView.getHeaderViewsCount()
                + 1 + main.mNavigationDrawerFragmentLeft.mLoggedInSites.indexOf(SiteSettingsDataController.getInstance().getSiteSetting(2));
        main.mNavigationDrawerFragmentLeft.mDrawerListView.performItemClick(null, row, 0);

        // Switching is immediate; dropping the revoked account waits on the token check, so it is
        // awaited.
        assertEquals(2, SiteSettingsDataController.getInstance().getActiveSiteId());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AccountService.getInstance().getAccount(2) == null;
            }
        });
        assertEquals(View.VISIBLE, drawer(main).buttonLogin.getVisibility());
        assertEquals(View.GONE, main.mNotificationsBarFragment.mViewHolder.view.getVisibility());
    }

    @Test
    public void theDrawersAccountEntriesOpenTheirScreens() throws Exception {
        Account sofie = logIn("sofie@bilsnak.example", 1);
        MainActivity main = startMain(1).get();

        // Each entry starts its screen at once; the started intents are read in click order.
        drawer(main).buttonMyProfile.performClick();
        assertEquals(sofie.userId, started(main, UserVipActivity.class).getIntExtra("ItemId", 0));
        drawer(main).buttonMySettings.performClick();
        assertEquals(1, started(main, PreferencesActivity.class).getIntExtra("SiteId", 0));
        drawer(main).buttonSend.performClick();
        assertEquals(1, started(main, SendPrivateMessageActivity.class).getIntExtra("SiteId", 0));

        drawer(main).buttonMyFriends.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final PickFriendDialog pick = (PickFriendDialog) main.getSupportFragmentManager().findFragmentByTag("pickfriend");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pick.adapter != null;
            }
        });
        // The server's data gives this user one friend; tapping it opens that profile with id 1.
        assertEquals(1, pick.adapter.getCount());
        pick.viewHolder.listView.performItemClick(null, 0, 0);
        assertEquals(1, started(main, UserVipActivity.class).getIntExtra("ItemId", 0));

        // Without an answer the spinner stops and the failure is told.
        server.stop();
        // A new tap adds a new dialog under the same tag, so it is looked up again rather than
        // reusing the first.
        drawer(main).buttonMyFriends.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final PickFriendDialog failed = (PickFriendDialog) main.getSupportFragmentManager().findFragmentByTag("pickfriend");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return failed.viewHolder.progressSpinner.getVisibility() != View.VISIBLE;
            }
        });
        assertEquals("Der skete en uventet fejl, prøv igen.", ShadowToast.getTextOfLatestToast());
    }
}
