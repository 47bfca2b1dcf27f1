/*
 * Tests the profile and private message screens by building each activity directly from an intent
 * carrying SiteId and ItemId extras, then waiting on a Callable until the server's answer has
 * filled the screen. profile waits for the loaded profile, and send types into the message form,
 * presses the send action and idles the main looper so dialogs it opens can be found. Intents a
 * screen starts are read through AccountsTest.started with the screen and the expected class.
 * Effects on the server are checked in server.store inside synchronized blocks on it.
 */
package dk.beldelin.app.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.add.SendPrivateMessageActivity;
import dk.beldelin.app.activities.vip.ForumVipActivity;
import dk.beldelin.app.activities.vip.PrivateMessageVipActivity;
import dk.beldelin.app.activities.vip.UserVipActivity;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.dialogs.PickFriendDialog;
import dk.beldelin.app.model.dto.notifications.Notification;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.server.Store;

import static dk.beldelin.app.activities.AccountsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfilesAndMessagesTest extends AppTest {

    private UserVipActivity profile(int userId) throws Exception {
        // Site 1 is fixed; ItemId carries the user id of the profile to open.
        Intent intent = new Intent().putExtra("SiteId", 1).putExtra("ItemId", userId);
        final UserVipActivity vip = Robolectric.buildActivity(UserVipActivity.class, intent).setup().get();
        // mUserVip stays null until the profile has loaded, so checks before that would see an
        // empty screen.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return vip.mUserVip != null;
            }
        });
        return vip;
    }

    /**
     * A null subject or body leaves that field as the screen filled it, which the reply test uses
     * to check the quoted text.
     */
    private SendPrivateMessageActivity send(Intent intent, String subject, String body) {
        SendPrivateMessageActivity activity = Robolectric.buildActivity(SendPrivateMessageActivity.class, intent).setup().get();
        if (subject != null) activity.viewHolder.editTextSubject.setText(subject);
        if (body != null) activity.viewHolder.editTextBody.setText(body);
        shadowOf(activity).clickMenuItem(R.id.action_send);
        // Idling lets a validation dialog or the send work posted by the action run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aProfileShowsTheUserAndListsTheirItemsPerTab() throws Exception {
        UserVipActivity vip = profile(2);

        assertEquals("Sofie", vip.mViewHolder.textViewNickname.getText().toString());
        assertTrue(vip.mViewHolder.textViewInfo.getText().toString().contains("Kvinde, 28 år, København\nOprettet: "));
        // The first item listed on the default tab is item 102.
        assertEquals(102, ((SimpleStreamItem) vip.mAdapter.getItem(0)).id);
        vip.mViewHolder.tabs.mTabs.get(2).button.performClick();
        // Tab 2 lists one item for another user, although user 2 has more classifieds.
        assertEquals(1, vip.mAdapter.getCount()); // the inactive classified is not shown to others
        vip.mViewHolder.tabs.mTabs.get(1).button.performClick();
        assertEquals(1, vip.mAdapter.getCount());

        // Clicking at the header count hits the first data row, which opens forum item 111.
        vip.mViewHolder.listView.mList.performItemClick(null, vip.mViewHolder.listView.getHeaderViewsCount(), 0);
        assertEquals(111, started(vip, ForumVipActivity.class).getIntExtra("ItemId", 0));
    }

    @Test
    public void followingShowsTheServersAnswerAndTheOwnProfileHasNoButtons() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        final UserVipActivity vip = profile(1);
        // The first character of the button text is dropped before comparing, so only the label
        // part is checked.
        assertEquals(vip.getString(R.string.vip_is_following), vip.mViewHolder.buttonFollow.getText().toString().substring(1));

        vip.mViewHolder.buttonFollow.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once the screen has taken the server's answer and clears
                // isFollowing.
                return !vip.mUserVip.isFollowing;
            }
        });
        assertEquals(vip.getString(R.string.vip_follow), vip.mViewHolder.buttonFollow.getText().toString().substring(1));
        synchronized (server.store) {
            // The store confirms that the user no longer follows user 1.
            assertFalse(server.user("sofie@bilsnak.example", 1).follows.contains(1));
        }

        // Profile 2 is the logged-in user's own, so both the follow and message buttons are
        // hidden.
        UserVipActivity own = profile(2);
        assertEquals(View.GONE, own.mViewHolder.buttonFollow.getVisibility());
        assertEquals(View.GONE, own.mViewHolder.buttonPrivateMessage.getVisibility());
    }

    @Test
    public void aMessageFromTheProfileReachesTheRecipient() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        UserVipActivity vip = profile(3);
        vip.mViewHolder.buttonPrivateMessage.performClick();

        final SendPrivateMessageActivity activity = send(started(vip, SendPrivateMessageActivity.class), "Træf", "Ses vi?");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("Besked sendt!", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            Store.Pm pm = null;
            // Finds the stored message by its body text.
            for (Store.Pm each : server.store.pms.values()) if (each.body.equals("Ses vi?")) pm = each;
            assertEquals(3, pm.to);
            assertEquals("Træf", pm.subject);
            boolean told = false;
            // The recipient must also get an unviewed note of type 0 pointing at the new message.
            for (Store.Note n : server.store.notes) told |= n.user == 3 && n.type == 0 && n.item == pm.id && !n.viewed;
            assertTrue(told);
        }
    }

    @Test
    public void theRecipientIsPickedFromTheFollowsAndMissingPartsAreListed() throws Exception {
        logIn("mads@bilsnak.example", 1);
        // A body of one space counts as missing, just as an empty subject and no recipient do.
        SendPrivateMessageActivity activity = send(new Intent().putExtra("SiteId", 1), null, " ");

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ValidationError");
        String listed = ((TextView) dialog.getDialog().findViewById(R.id.textView)).getText().toString();
        // The missing parts are listed in the order subject, body, recipient, each ending with a
        // newline.
        assertEquals(activity.getString(R.string.validation_subject_missing) + "\n" + activity.getString(R.string.validation_body_missing) + "\n"
                + activity.getString(R.string.validation_recipient_missing) + "\n", listed);
        // isWorking is false, so nothing was sent after the failed check.
        assertFalse(activity.isWorking);

        activity.viewHolder.buttonNickname.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final PickFriendDialog pick = (PickFriendDialog) activity.getSupportFragmentManager().findFragmentByTag("PickFriend");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The friend list is filled only after the follows are loaded, and the adapter
                // stays null until then.
                return pick.adapter != null;
            }
        });
        // Position 1 of the follows is Jens, which then shows on the recipient button.
        pick.viewHolder.listView.performItemClick(null, 1, 0);
        assertEquals("Til: Jens", activity.viewHolder.buttonNickname.getText().toString());
    }

    @Test
    public void readingAMessageLeavesTheReceivedListAndAReplyQuotesIt() throws Exception {
        logIn("mads@bilsnak.example", 1);
        NotificationController.getInstance().getReceivedPrivateMessages(1)
                .add(new Notification(1, 1, false, "", 0, "", 0, "Golf til salg?", 301, "", "", 0, 0));
        Intent intent = new Intent().putExtra("SiteId", 1).putExtra("ItemId", 301);
        final PrivateMessageVipActivity read = Robolectric.buildActivity(PrivateMessageVipActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits both for the message and for a notification count, since the count is
                // checked below.
                return read.privateMessage != null && NotificationController.getInstance().getNotificationCount(1) != null;
            }
        });

        assertEquals("Golf til salg?", read.viewHolder.textViewHeadline.getText().toString());
        assertEquals("Hej Mads, er din Golf stadig til salg?", read.viewHolder.textViewBody.getText().toString());
        assertEquals("Sofie", read.viewHolder.textViewNickname.getText().toString());
        assertFalse(read.viewHolder.textViewDate.getText().toString().isEmpty());
        // Reading empties the received list and brings the count of private messages to 0.
        assertTrue(NotificationController.getInstance().getReceivedPrivateMessages(1).isEmpty());
        assertEquals(0, NotificationController.getInstance().getNotificationCount(1).privateMessages);

        read.viewHolder.senderContainer.performClick();
        // Tapping the sender opens the profile of user 2, who sent message 301.
        assertEquals(2, started(read, UserVipActivity.class).getIntExtra("ItemId", 0));

        shadowOf(read).clickMenuItem(R.id.action_reply);
        final SendPrivateMessageActivity reply = send(started(read, SendPrivateMessageActivity.class), null, null);
        // The reply form prefixes the subject with SV: and quotes the original body.
        assertEquals("SV: Golf til salg?", reply.viewHolder.editTextSubject.getText().toString());
        assertTrue(reply.viewHolder.editTextBody.getText().toString().contains("Hej Mads, er din Golf stadig til salg?"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return reply.isFinishing();
            }
        });
        synchronized (server.store) {
            Store.Pm pm = null;
            // The reply is found as the message from user 1 that answers 301, and it goes back to
            // user 2.
            for (Store.Pm each : server.store.pms.values()) if (each.replyTo == 301 && each.from == 1) pm = each;
            assertEquals(2, pm.to);
            assertEquals("SV: Golf til salg?", pm.subject);
        }
    }

    @Test
    public void onlyTheSenderAndTheRecipientMayReadAMessage() throws Exception {
        // Jens is neither sender nor recipient of message 301.
        logIn("jens@bilsnak.example", 1);
        Intent intent = new Intent().putExtra("SiteId", 1).putExtra("ItemId", 301);
        final PrivateMessageVipActivity read = Robolectric.buildActivity(PrivateMessageVipActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return read.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null;
            }
        });
        DialogFragment error = (DialogFragment) read.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
        assertEquals("Du har ikke adgang til denne besked", ((TextView) error.getDialog().findViewById(R.id.textView)).getText().toString());
        // privateMessage stays null, so nothing of the message is shown.
        assertEquals(null, read.privateMessage);
    }
}
