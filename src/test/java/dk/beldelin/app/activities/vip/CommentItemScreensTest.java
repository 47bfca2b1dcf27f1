/*
 * Exercises the item screens that show an item with its comments, here forum topics, status
 * updates and blogs, against the server object from AppTest, checking both the screens and the
 * server's store. open() builds a screen with the same SiteId and ItemId extras a stream tap uses,
 * and loaded() waits for hasData(), so each test starts from a loaded item. settle() waits for a
 * comment's processing flag to clear after a send or edit, and every store read or write holds the
 * store's monitor. Covered are refresh and reload failure, opening from a notification, banners,
 * comments with pictures, likes, edits, deletions, subscriptions, menus, read-only items,
 * logged-out prompts, and failed or refused posts.
 */
package dk.beldelin.app.activities.vip;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.widget.PopupMenu;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.FullscreenImageActivity;
import dk.beldelin.app.activities.LoginActivity;
import dk.beldelin.app.activities.MainActivity;
import dk.beldelin.app.activities.add.SendPrivateMessageActivity;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.dialogs.InputDialog;
import dk.beldelin.app.dialogs.SingleSelectDialog;
import dk.beldelin.app.fragments.BannerFragment;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentItemScreensTest extends AppTest {

    /** Opens an item screen with the intent that a stream item's tap builds, and waits for the item. */
    private <T extends CommentVipActivity> T open(Class<T> cls, int itemId) throws Exception {
        // The active site is set to 1 to match the SiteId extra the intent carries.
        SiteSettingsDataController.getInstance().setActiveSiteId(1);
        Intent intent = new Intent().putExtra("SiteId", 1).putExtra("ItemId", itemId);
        return loaded(Robolectric.buildActivity(cls, intent).setup().get());
    }

    /** Waits for the item of a started item screen. */
    private static <T extends CommentVipActivity> T loaded(final T activity) throws Exception {
        // Polls hasData() until the item has arrived from the server.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.hasData();
            }
        });
        return activity;
    }

    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /** The row the comment list shows for the comment at index. */
    private static View row(CommentVipActivity a, int index) {
        // No convertView is passed, so a fresh row is built from the comment's current state on
        // each call.
        return a.mAdapter.getView(index, null, a.mListView);
    }

    private static boolean liked(View likeView) {
        // A like view counts as liked only when its label equals the liked string; the model's
        // flag is not consulted.
        return text(likeView).equals(likeView.getResources().getString(R.string.stream_card_statusupdate_liked));
    }

    private static Intent next(Activity a, Class<?> cls) {
        // Each call consumes the next started intent, so successive calls see successive launches;
        // a launch of another class fails at once.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void settle(final Comment c) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A comment is processing while its send or edit is in flight.
                return !c.isProcessing();
            }
        });
    }

    private Store.Item item(int id) {
        synchronized (server.store) {
            // The returned item is the live store entry, so callers take the lock again before
            // reading its fields later.
            return server.store.items.get(id);
        }
    }

    /** Adds count comments by the owner to the item on the server, with ids from firstId. */
    private void addComments(int itemId, int owner, int firstId, int count) {
        synchronized (server.store) {
            for (int i = 0; i < count; i++) {
                Store.Comment c = new Store.Comment();
                // Ids run from firstId, e.g. firstId 9000 and count 8 gives 9000 to 9007 with
                // bodies Svar 0 to Svar 7; each comment goes into both the item's list and the map
                // by id, and the item must already exist.
                c.id = firstId + i;
                c.item = itemId;
                c.owner = owner;
                c.body = "Svar " + i;
                server.store.items.get(itemId).comments.add(c);
                server.store.comments.put(c.id, c);
            }
        }
    }

    @Test
    public void forumTopicShowsDetailsOwnerAndCommentsAndPullToRefreshReloads() throws Exception {
        // Eight comments are added on top of those the topic already has.
        addComments(111, 5, 9000, 8);
        final ForumVipActivity a = open(ForumVipActivity.class, 111);

        assertEquals("Motoren banker ved koldstart", text(a.mDetailsFragment.mTextViewTitle));
        assertTrue(text(a.mDetailsFragment.mTextViewBody).startsWith("Min Corolla banker"));
        assertEquals(a.getString(R.string.vip_shown_count, String.valueOf(item(111).views)), text(a.mDetailsFragment.textViewShownCount));
        assertEquals("Sofie", text(a.mOwnerFragment.mTextViewUser));
        // Ten comments and one banner row between them.
        assertEquals(11, a.mAdapter.getCount());
        // The header counts comments only, so it reads 10 where the adapter counts 11.
        assertEquals("Kommentarer (10)", text(a.textViewCommentsHeader));
        assertEquals("Prøv en tyndere olie om vinteren.", text(row(a, 1).findViewById(R.id.textViewBody)));
        assertEquals("Jens", text(row(a, 1).findViewById(R.id.textViewUser)));

        synchronized (server.store) {
            server.store.items.get(111).headline = "Løst: ventilløfterne";
            // Editing the headline and removing a comment on the server, then refreshing, must
            // update the title and the count.
            server.store.items.get(111).comments.remove(2);
        }
        a.onRefresh();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(a.mDetailsFragment.mTextViewTitle).startsWith("Løst");
            }
        });
        assertEquals("Kommentarer (9)", text(a.textViewCommentsHeader));
        // The pull indicator stops once the reload has finished.
        assertFalse(a.mPullToRefreshLayout.isRefreshing());

        // A reload that fails gives the reload button back.
        server.stop();
        // With the server stopped, the reload button hides at once while the request runs.
        a.mFooterViewHolder.buttonReload.performClick();
        assertEquals(View.GONE, a.mFooterViewHolder.buttonReload.getVisibility());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.mFooterViewHolder.buttonReload.getVisibility() == View.VISIBLE;
            }
        });
        // When the request fails the button returns and the progress bar is hidden.
        assertEquals(View.GONE, a.mFooterViewHolder.progressBar.getVisibility());
    }

    @Test
    public void openedFromANotificationTheListStartsAtTheFirstNewComment() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        // This first open happens before the new comments below exist.
        open(ForumVipActivity.class, 111);
        addComments(111, 3, 9000, 12);
        synchronized (server.store) {
            // Created times are in seconds, one day ahead, so all twelve added comments are newer
            // than the first open.
            for (int id = 9000; id < 9012; id++) server.store.comments.get(id).created = System.currentTimeMillis() / 1000 + 86400;
        }
        Intent intent = new Intent().putExtra("SiteId", 1).putExtra("ItemId", 111).putExtra("FromNotification", true);
        ForumVipActivity a = loaded(Robolectric.buildActivity(ForumVipActivity.class, intent).setup().get());
        // idleFor lets the scroll that the screen posts run before the first visible row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Header views are subtracted to turn a list position into an adapter index; the row shown
        // first is 9000, the earliest of the added comments.
        assertEquals(9000, a.mAdapter.getItem(a.mListView.getFirstVisiblePosition() - a.mListView.getHeaderViewsCount()).id);
    }

    @Test
    public void statusUpdateAndBlogShowTheirDetails() throws Exception {
        StatusUpdateVipActivity s = open(StatusUpdateVipActivity.class, 152);
        assertEquals("Ny lak på Golfen", text(s.mDetailsFragment.mTextViewTitle));
        assertEquals(View.VISIBLE, s.mDetailsFragment.mImageView.getVisibility());
        assertEquals("Mads", text(s.mOwnerFragment.mTextViewUser));
        // The bottom banner loads (and hides until filled) with each new view of it.
        BannerFragment banner = (BannerFragment) s.getSupportFragmentManager().findFragmentById(R.id.vip_banner_bottom);
        // The window is hidden and shown as a device's window manager does, so its views learn
        // that it is visible (Robolectric leaves the window's visibility at GONE).
        s.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        s.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the window becomes visible the ad view remains INVISIBLE.
        assertEquals(View.INVISIBLE, banner.mPublisherAdView.getVisibility());
        // Detaching and attaching gives the banner a new view, which again loads and stays
        // INVISIBLE.
        s.getSupportFragmentManager().beginTransaction().detach(banner).commitNow();
        s.getSupportFragmentManager().beginTransaction().attach(banner).commitNow();
        assertEquals(View.INVISIBLE, banner.mPublisherAdView.getVisibility());

        synchronized (server.store) {
            // The body holds a percent sign and a hash sign.
            server.store.items.get(161).body = "Spar 50 % på frostvæske #vinter";
        }
        BlogVipActivity b = open(BlogVipActivity.class, 161);
        assertEquals("Vinterklargøring af bilen", text(b.mVipBlogDetailsFragment.mTextViewTitle));
        // The WebView's last loadDataWithBaseURL data must end with the exact body, with both
        // characters kept as typed.
        assertTrue(shadowOf(b.mVipBlogDetailsFragment.mWebViewBody).getLastLoadDataWithBaseURL().data.endsWith("Spar 50 % på frostvæske #vinter"));
        assertEquals(View.VISIBLE, b.mVipBlogDetailsFragment.mImageViewBanner.getVisibility());
        assertEquals("Karin", text(b.mVipOwnerFragment.mTextViewUser));
        assertEquals("Kommentarer (1)", text(b.textViewCommentsHeader));
    }

    @Test
    public void writingACommentWithAPictureShowsItWhileSendingThenAsStoredAndSubscribes() throws Exception {
        logIn("mads@bilsnak.example", 1);
        ForumVipActivity a = open(ForumVipActivity.class, 111);
        // Before posting, this user is not subscribed to the topic.
        assertFalse(a.mCommentInputFragment.mSwitch.isChecked());

        a.mCommentInputFragment.editTextComment.performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        // executePendingTransactions commits the dialog at once so it can be found by its tag.
        InputDialog dialog = (InputDialog) a.getSupportFragmentManager().findFragmentByTag("input");
        assertEquals(View.VISIBLE, dialog.mViewHolder.buttonCamera.getVisibility());
        dialog.mViewHolder.buttonCamera.performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        SingleSelectDialog pick = (SingleSelectDialog) a.getSupportFragmentManager().findFragmentByTag("pick");
        // Entry 0 of the chooser starts an activity for a result, answered below with a temporary
        // file holding a few bytes.
        pick.viewHolder.listView.performItemClick(null, 0, 0);
        File file = File.createTempFile("picture", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        out.close();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        dialog.mViewHolder.editText.setText("Det var ventilløfterne!");
        // The dialog's subscribe switch starts on even though the screen's switch is off.
        assertTrue(dialog.mViewHolder.switchSubscribe.isChecked());
        dialog.mViewHolder.buttonSend.performClick();

        // The sent comment is at index 2 at once, with its text and a spinner, before the server
        // has answered.
        Comment sent = a.mAdapter.getItem(2);
        assertTrue(sent.isProcessing());
        assertEquals("Det var ventilløfterne!", text(row(a, 2).findViewById(R.id.textViewBody)));
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.spinner).getVisibility());
        settle(sent);
        // Once settled, the row shows the author and the picture, and the header counts 3.
        assertEquals("Mads", text(row(a, 2).findViewById(R.id.textViewUser)));
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.imageView).getVisibility());
        assertEquals("Kommentarer (3)", text(a.textViewCommentsHeader));
        Store.Item topic = item(111);
        synchronized (server.store) {
            // The server stored it third with a picture id, and user 1 is now subscribed, which
            // the screen's switch then shows.
            assertEquals(sent.id, topic.comments.get(2).id);
            assertTrue(topic.comments.get(2).pic > 0);
            assertTrue(topic.subs.contains(1));
        }
        assertTrue(a.mCommentInputFragment.mSwitch.isChecked());
    }

    @Test
    public void aPictureTakenWhileTheScreenWasRecreatedStaysWithTheComment() throws Exception {
        logIn("mads@bilsnak.example", 1);
        // cameraApp() and the CAMERA grant let chooser entry 1 start a capture intent.
        cameraApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SiteSettingsDataController.getInstance().setActiveSiteId(1);
        ActivityController<ForumVipActivity> controller = Robolectric.buildActivity(ForumVipActivity.class,
                new Intent().putExtra("SiteId", 1).putExtra("ItemId", 111)).setup();
        ForumVipActivity a = loaded(controller.get());
        a.mCommentInputFragment.editTextComment.performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        ((InputDialog) a.getSupportFragmentManager().findFragmentByTag("input")).mViewHolder.buttonCamera.performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        ((SingleSelectDialog) a.getSupportFragmentManager().findFragmentByTag("pick")).viewHolder.listView.performItemClick(null, 1, 0);
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;

        // The system ends the screen while the camera is open.
        ForumVipActivity recreated = controller.recreate().get();
        // The result carries null data, so the picture can only be the EXTRA_OUTPUT URI the
        // capture intent was given.
        shadowOf(recreated).receiveResult(capture, Activity.RESULT_OK, null);
        InputDialog dialog = (InputDialog) recreated.getSupportFragmentManager().findFragmentByTag("input");
        // The restored input dialog must still hold that URI as mContentUri.
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), dialog.mContentUri);
    }

    @Test
    public void aCommentIsLikedEditedDeletedAndItsAuthorAndPictureOpen() throws Exception {
        synchronized (server.store) {
            Store.Item topic = server.store.items.get(111);
            // Comment 1 is given the first picture of item 152 so its row shows an image.
            topic.comments.get(1).pic = server.store.items.get(152).pics.get(0);
        }
        logIn("mads@bilsnak.example", 1);
        final ForumVipActivity a = open(ForumVipActivity.class, 111);
        final Comment own = a.mAdapter.getItem(0), jens = a.mAdapter.getItem(1);

        row(a, 1).findViewById(R.id.likeView).performClick();
        // The wait is on the store, so the server has recorded user 1's like before the model is
        // checked.
        await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.store) {
                    return server.store.comments.get(jens.id).likes.contains(1);
                }
            }
        });
        assertTrue(jens.alreadyLiked);
        // The model shows the comment liked with one like.
        assertEquals(1, jens.likeCount);

        row(a, 1).findViewById(R.id.btnActions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Another user's comment has no edit item, and its like item now reads as unlike.
        assertNull(popup.getMenu().findItem(R.id.action_edit));
        assertEquals(a.getString(R.string.menu_comment_unlike), popup.getMenu().findItem(R.id.action_like).getTitle());
        // Menu items are passed straight to the activity's onMenuItemClick; both actions target
        // the comment's author, user 3.
        a.onMenuItemClick(popup.getMenu().findItem(R.id.action_sendpm));
        assertEquals(3, ((User) next(a, SendPrivateMessageActivity.class).getParcelableExtra("Recipient")).id);
        a.onMenuItemClick(popup.getMenu().findItem(R.id.action_uservip));
        assertEquals(3, next(a, UserVipActivity.class).getIntExtra("ItemId", 0));

        row(a, 1).findViewById(R.id.imageView).performClick();
        ArrayList<Picture> pictures = next(a, FullscreenImageActivity.class).getParcelableArrayListExtra("Pictures");
        // The full-screen viewer gets the comment's picture URL.
        assertEquals(jens.pictureUrl, pictures.get(0).fullscreenPictureUrl);

        row(a, 0).findViewById(R.id.btnActions).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // An own comment has no private-message item but does have edit.
        assertNull(popup.getMenu().findItem(R.id.action_sendpm));
        a.onMenuItemClick(popup.getMenu().findItem(R.id.action_edit));
        a.getSupportFragmentManager().executePendingTransactions();
        InputDialog dialog = (InputDialog) a.getSupportFragmentManager().findFragmentByTag("editcomment");
        assertEquals(own.body, dialog.mViewHolder.editText.getText().toString());
        dialog.mViewHolder.editText.setText("Tjek ventilløfterne.");
        dialog.mViewHolder.buttonSend.performClick();
        assertTrue(own.isProcessing());
        settle(own);
        // After settling, the row and the store both hold the edited text.
        assertEquals("Tjek ventilløfterne.", text(row(a, 0).findViewById(R.id.textViewBody)));
        synchronized (server.store) {
            assertEquals("Tjek ventilløfterne.", server.store.comments.get(own.id).body);
        }

        // popup still refers to the own comment's menu, so delete removes that comment; the list
        // drops to 1 and the store no longer has it.
        a.onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.mAdapter.getCount() == 1;
            }
        });
        assertEquals("Kommentarer (1)", text(a.textViewCommentsHeader));
        synchronized (server.store) {
            assertNull(server.store.comments.get(own.id));
        }
    }

    @Test
    public void likingTheItemTogglesItOnTheServer() throws Exception {
        logIn("mads@bilsnak.example", 1);
        final ForumVipActivity a = open(ForumVipActivity.class, 111);
        // User 1 already likes this topic, so the click below unlikes it.
        assertTrue(liked(a.mLikeFragment.mLikeView));

        a.mLikeFragment.mLikeView.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !liked(a.mLikeFragment.mLikeView);
            }
        });
        // The store no longer lists user 1 among the topic's likes.
        synchronized (server.store) {
            assertFalse(server.store.items.get(111).likes.contains(1));
        }
    }

    @Test
    public void theSwitchSubscribesAndUnsubscribes() throws Exception {
        logIn("mads@bilsnak.example", 1);
        final StatusUpdateVipActivity a = open(StatusUpdateVipActivity.class, 151);

        a.mCommentInputFragment.mSwitch.performClick();
        // The switch disables itself while the subscribe request runs and is enabled again when it
        // ends.
        assertFalse(a.mCommentInputFragment.mSwitch.isEnabled());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.mCommentInputFragment.mSwitch.isEnabled();
            }
        });
        synchronized (server.store) {
            assertTrue(server.store.items.get(151).subs.contains(1));
        }
        // A second click unsubscribes by the same disable, enable cycle.
        a.mCommentInputFragment.mSwitch.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.mCommentInputFragment.mSwitch.isEnabled();
            }
        });
        assertFalse(a.mCommentInputFragment.mSwitch.isChecked());
        synchronized (server.store) {
            assertFalse(server.store.items.get(151).subs.contains(1));
        }
    }

    @Test
    public void theOwnerBoxOpensTheProfileAndItsMenuWritesToTheOwner() throws Exception {
        // Opened without logging in; the owner box and its menu still work.
        ForumVipActivity a = open(ForumVipActivity.class, 111);

        a.mOwnerFragment.getView().performClick();
        // Tapping the owner box opens the profile of user 2.
        assertEquals(2, next(a, UserVipActivity.class).getIntExtra("ItemId", 0));
        a.mOwnerFragment.mButtonActions.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_sendpm));
        assertEquals("Sofie", ((User) next(a, SendPrivateMessageActivity.class).getParcelableExtra("Recipient")).nickname);
    }

    @Test
    public void theMenuSharesCopiesGoesToTheStreamAndJumpsToTheLastComment() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ForumVipActivity a = open(ForumVipActivity.class, 111);
        MenuBuilder menu = new MenuBuilder(a);
        // The options menu is created into a MenuBuilder so its items can be inspected directly.
        a.onCreateOptionsMenu(menu);

        Object provider = android.support.v4.view.MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
        // The share intent is held by the support library's ActivityChooserModel for the default
        // history file; reflection reaches its non-public get and getIntent to read it.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, a, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        // The shared text is the item's share URL.
        assertEquals(a.mForumVip.shareUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(provider);

        shadowOf(a).clickMenuItem(R.id.menu_item_copy);
        assertEquals(a.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the same URL on the clipboard and shows the copied toast.
        assertEquals(a.mForumVip.shareUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The last row starts off screen, so the jump below is visible in the positions.
        assertTrue(a.mListView.getLastVisiblePosition() < a.mListView.getCount() - 1);
        shadowOf(a).clickMenuItem(R.id.menu_item_lastcomment);
        // The scroll is posted, so the looper is idled before reading positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(a.mListView.getCount() - 1, a.mListView.getLastVisiblePosition());

        shadowOf(a).clickMenuItem(R.id.menu_item_stack);
        // Going to the stream starts MainActivity with CLEAR_TOP, dropping screens above it.
        assertTrue((next(a, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aStatusUpdateHasNoShareCopyOrLastCommentItems() throws Exception {
        StatusUpdateVipActivity a = open(StatusUpdateVipActivity.class, 151);
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        // Of the four items checked, a status update keeps only the stack item.
        assertNull(menu.findItem(R.id.menu_item_share));
        assertNull(menu.findItem(R.id.menu_item_copy));
        assertNull(menu.findItem(R.id.menu_item_lastcomment));
        assertNotNull(menu.findItem(R.id.menu_item_stack));
    }

    @Test
    public void aReadOnlyTopicAndABlogWithoutCommentsShowTheLockedInputRowAndTheirComments() throws Exception {
        logIn("mads@bilsnak.example", 1);
        ForumVipActivity a = open(ForumVipActivity.class, 112);
        // Topic 112 is read-only: the locked text replaces the comment field.
        assertEquals(View.VISIBLE, a.mCommentInputFragment.textViewForumReadOnly.getVisibility());
        assertEquals(View.GONE, a.mCommentInputFragment.editTextComment.getVisibility());
        assertEquals(View.VISIBLE, a.mNoCommentsView.getVisibility());
        // With no comments the empty view shows and names the screen's title.
        assertEquals(a.getString(R.string.vip_comments_empty, a.getTitle()),
                text(a.mNoCommentsView.findViewById(R.id.textViewNoComments)));

        synchronized (server.store) {
            // addComments takes the store's monitor again; Java monitors are reentrant, so the
            // nested lock does not block.
            addComments(112, 2, 9100, 2);
            server.store.items.get(161).allowComments = false;
        }
        a = open(ForumVipActivity.class, 112);
        assertEquals(View.VISIBLE, a.mCommentInputFragment.textViewForumReadOnly.getVisibility());
        assertEquals(2, a.mAdapter.getCount());
        assertEquals("Kommentarer (2)", text(a.textViewCommentsHeader));
        BlogVipActivity b = open(BlogVipActivity.class, 161);
        // Comments turned off on blog 161 also show the locked row and hide the subscribe switch,
        // while its existing comment is still listed.
        assertEquals(View.VISIBLE, b.mCommentInputFragment.textViewForumReadOnly.getVisibility());
        assertEquals(View.GONE, b.mCommentInputFragment.mSwitch.getVisibility());
        assertEquals("Gode råd, tak!", text(row(b, 0).findViewById(R.id.textViewBody)));
        assertEquals("Kommentarer (1)", text(b.textViewCommentsHeader));
    }

    @Test
    public void loggedOutWritingLikingAndSubscribingAskForTheLogin() throws Exception {
        BlogVipActivity a = open(BlogVipActivity.class, 161);

        a.mCommentInputFragment.editTextComment.performClick();
        // The login screen is asked for the current site.
        assertEquals(1, next(a, LoginActivity.class).getIntExtra("SiteId", 0));
        a.mLikeFragment.mLikeView.performClick();
        next(a, LoginActivity.class);
        row(a, 0).findViewById(R.id.likeView).performClick();
        next(a, LoginActivity.class);
        a.mCommentInputFragment.mSwitch.performClick();
        next(a, LoginActivity.class);
        // A refused subscribe leaves the switch unchecked.
        assertFalse(a.mCommentInputFragment.mSwitch.isChecked());
    }

    @Test
    public void aFailedPostLeavesTheListAndItsRetrySendsBodyPictureAndSubscriptionAgain() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        final ForumVipActivity a = open(ForumVipActivity.class, 111);
        assertTrue(a.mCommentInputFragment.mSwitch.isChecked());
        // The .jpg path is derived from a fresh temp file's name, so nothing exists there yet and
        // the first post fails on the picture.
        File file = new File(File.createTempFile("dir", "").getPath() + ".jpg");

        // Posted with subscribe off while the screen's switch is on.
        a.onSubmitInput("Tak for svarene", false, Uri.fromFile(file));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.getSupportFragmentManager().findFragmentByTag("retrydialog") != null;
            }
        });
        // After the failure the list holds only its 2 comments, and the switch has followed the
        // submitted subscribe value.
        assertEquals(2, a.mAdapter.getCount());
        assertFalse(a.mCommentInputFragment.mSwitch.isChecked());

        // Writing the file now lets the retry read the picture.
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        out.close();
        ConfirmDialog retry = (ConfirmDialog) a.getSupportFragmentManager().findFragmentByTag("retrydialog");
        ((android.app.AlertDialog) retry.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The retried comment is at index 2.
        settle(a.mAdapter.getItem(2));
        synchronized (server.store) {
            Store.Item topic = server.store.items.get(111);
            assertEquals("Tak for svarene", topic.comments.get(2).body);
            assertTrue(topic.comments.get(2).pic > 0);
            // The server has the body and a picture, and user 2 is not subscribed, as the post
            // asked.
            assertFalse(topic.subs.contains(2));
        }
    }

    @Test
    public void refusedLikesAndPostsAreUndoneAndTheServersErrorShown() throws Exception {
        Account account = logIn("mads@bilsnak.example", 1);
        final StatusUpdateVipActivity a = open(StatusUpdateVipActivity.class, 151);
        // Revoking the token makes the server refuse both the like and the post.
        server.revoke(account.token);
        Comment own = a.mAdapter.getItem(0);
        assertEquals(0, own.likeCount);

        row(a, 0).findViewById(R.id.likeView).performClick();
        // The like shows at once, before the server answers.
        assertTrue(own.alreadyLiked);
        a.onSubmitInput("Tak!", true, null);
        // The post is also added at once, giving 2 rows.
        assertEquals(2, a.mAdapter.getCount());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.mAdapter.getCount() == 1 && !a.mAdapter.getItem(0).alreadyLiked;
            }
        });
        // Both are undone: one row remains, the like is cleared and its count is back to 0.
        assertEquals(0, own.likeCount);
        assertEquals("Kommentarer (1)", text(a.textViewCommentsHeader));
        // A refusal shows the server's error dialog and offers no retry.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("ErrorDialog"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("retrydialog"));
    }
}
