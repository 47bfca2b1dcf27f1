/*
 * Robolectric tests that open the picture item screens (gallery, classified, photo album and
 * video) against the test server's store and check what each screen shows and starts. Before each
 * test, recordPictureLoads swaps in a Picasso instance that records every image address it is
 * asked for, loads the site settings and makes site 1 active. The open helpers build an activity
 * from an intent and wait until it reports its item data. The started and dialogText helpers then
 * read back the activities a screen started and the text of its dialogs. Tests that change
 * server.store do so inside a synchronized block on it.
 */
package dk.beldelin.app.activities.vip;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.FullscreenImageActivity;
import dk.beldelin.app.activities.add.AddClassifiedActivity;
import dk.beldelin.app.activities.add.AddGalleryActivity;
import dk.beldelin.app.activities.add.AddPhotoAlbumActivity;
import dk.beldelin.app.activities.add.AddVideoActivity;
import dk.beldelin.app.activities.add.SendPrivateMessageActivity;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.fragments.vip.VipEditFragment;
import dk.beldelin.app.fragments.vip.VipVideoFragment;
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.requests.GetSiteSettingsRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on AppTest for server, logIn, text and await. The Picasso and SiteSettingsDataController
 * singletons outlive a single test, so the setup method sets both up again before every test.
 */
public class PictureItemScreensTest extends AppTest {

    /** The addresses of the pictures the app asks Picasso for. */
    final List<String> loaded = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Runs before every test, so each test starts with an empty recording Picasso, loaded site
     * settings and site 1 active.
     */
    @Before
    public void recordPictureLoads() throws Exception {
        // Reflection reaches Picasso's private static instance field, so later Picasso lookups in
        // the app get the recording instance built below; getDeclaredField throws
        // NoSuchFieldException if the field is absent.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
            // Each request offered to this handler is recorded and then declined by returning
            // false, so this handler never loads an image; the test only cares which addresses
            // were asked for.
            public boolean canHandleRequest(Request data) {
                // String.valueOf records a request with no uri as the text "null" instead of
                // throwing, and the synchronized list allows adds from whatever thread Picasso
                // calls in on.
                loaded.add(String.valueOf(data.uri));
                return false;
            }

            // Never reached in practice, because canHandleRequest returns false for every request.
            public Result load(Request request, int networkPolicy) {
                return null;
            }
        }).build());
        // Fetches the site settings into the controller; the await below blocks until
        // hasSiteSettings is true, because the site-specific field labels and the active site id
        // rely on those settings.
        new GetSiteSettingsRequest().execute(SiteSettingsDataController.getInstance());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SiteSettingsDataController.getInstance().hasSiteSettings();
            }
        });
        // Site 1 is the default for every test; aGalleryShowsOnlyTheFieldsItsSiteHas switches to
        // site 2 itself.
        SiteSettingsDataController.getInstance().setActiveSiteId(1);
    }

    /** Opens an item screen as the app does (extras ItemId and SiteId) and waits for the item. */
    private <T extends CommentVipActivity> T open(Class<T> cls, int itemId) throws Exception {
        // SiteId is always 1 here, matching the active site chosen in setup; tests needing another
        // site build the intent themselves.
        return open(new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("ItemId", itemId).putExtra("SiteId", 1));
    }

    @SuppressWarnings("unchecked")
    private <T extends CommentVipActivity> T open(Intent intent) throws Exception {
        // The activity class is resolved from the intent's component name, so an intent captured
        // with started() can be reopened as a real screen; setup() drives the activity through
        // create, start and resume.
        final T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Many fields the tests read are filled only after the item arrives, so the helper returns
        // only once hasData is true.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.hasData();
            }
        });
        return activity;
    }

    /**
     * Each call takes the next entry off the shadow's queue of started activities, so successive
     * calls must follow the order in which the screen started them.
     */
    private static Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Polls until the view's text contains part, for labels that change only after a server reply.
     */
    private static void awaitText(final View root, final int id, final String part) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(root, id).contains(part);
            }
        });
    }

    /**
     * Waits until a fragment with this tag is attached, then reads the R.id.textView of its
     * dialog; it assumes the fragment is a DialogFragment whose dialog is showing.
     */
    private static String dialogText(final FragmentActivity a, final String tag) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void eachKindShowsItsDetailsOwnerAndComments() throws Exception {
        GalleryVipActivity gallery = open(GalleryVipActivity.class, 101);
        assertEquals("Volkswagen Golf GTI", gallery.getTitle().toString());
        // The collapsed details text starts with the first fields. Tapping read more must add the
        // notes line after a newline and hide the button.
        assertTrue(gallery.mDetailsFragment.viewDetails.mTextView.getText().toString().startsWith("Årgang: 2006, Motor: 2.0 TFSI, Hestekræfter: 200"));
        gallery.mDetailsFragment.viewDetails.mReadMore.performClick();
        assertTrue(gallery.mDetailsFragment.viewDetails.mTextView.getText().toString().contains("\nNoter: Min daglige bil"));
        assertEquals(View.GONE, gallery.mDetailsFragment.viewDetails.mReadMore.getVisibility());
        assertEquals("Mads", text(gallery.mVipOwnerFragment.getView(), R.id.textViewUser));
        // Gallery 101 carries two comments; the adapter's first item is the oldest-shown comment
        // body.
        assertEquals(2, gallery.mAdapter.getCount());
        assertEquals("Hvilke fælge er det?", gallery.mAdapter.getItem(0).body);

        ClassifiedVipActivity classified = open(ClassifiedVipActivity.class, 131);
        View details = classified.mDetailsFragment.getView();
        assertEquals("VW Golf 1.6 sælges", text(details, R.id.textViewTitle));
        // contains is used because the price view may wrap the amount "45.000" in more text.
        assertTrue(text(details, R.id.textViewPrice).contains("45.000"));
        String fields = classified.mDetailsFragment.viewDetails.mTextView.getText().toString();
        // The full field text is passed as the assertion message so a failure shows what was
        // actually rendered.
        assertTrue(fields, fields.startsWith("Mærke: Volkswagen, Model: Golf, Årgang: 2008"));
        assertTrue(fields, fields.endsWith("Beskrivelse: Velholdt Golf, nysynet, ny tandrem."));
        assertEquals("Sofie", text(classified.mVipOwnerFragment.getView(), R.id.textViewUser));
        assertEquals(1, classified.mAdapter.getCount());

        PhotoAlbumVipActivity album = open(PhotoAlbumVipActivity.class, 121);
        assertEquals("Beskrivelse: Billeder fra årets sommertræf.", album.mDetailsFragment.viewDetails.mTextView.getText().toString());
        assertEquals("Karin", text(album.mVipOwnerFragment.getView(), R.id.textViewUser));
        assertEquals(1, album.mAdapter.getCount());

        VideoVipActivity video = open(VideoVipActivity.class, 142);
        assertEquals("Skift af bremseklodser", text(video.mDetailsFragment.getView(), R.id.textViewTitle));
        assertEquals("Jens", text(video.mVipOwnerFragment.getView(), R.id.textViewUser));
    }

    /**
     * Adds a Styling and a Tyres value to item 201 under the store lock. Site 2's expected text
     * keeps Tyres, shown as "Dæk: Metzeler", and drops Styling, so only fields the site defines
     * are rendered.
     */
    @Test
    public void aGalleryShowsOnlyTheFieldsItsSiteHas() throws Exception {
        synchronized (server.store) {
            server.store.items.get(201).g.put("Styling", "Custom").put("Tyres", "Metzeler");
        }
        // The active site must be switched before the screen opens. The intent is built by hand
        // because open(cls, id) always sends SiteId 1.
        SiteSettingsDataController.getInstance().setActiveSiteId(2);
        GalleryVipActivity gallery = open(new Intent(RuntimeEnvironment.getApplication(), GalleryVipActivity.class)
                .putExtra("ItemId", 201).putExtra("SiteId", 2));

        assertEquals("Årgang: 1978, Motor: 736 ccm, Dæk: Metzeler", gallery.mDetailsFragment.viewDetails.mTextView.getText().toString());
    }

    @Test
    public void thePictureSliderCountsAndATapOrLandscapeShowsThePictureFullScreen() throws Exception {
        GalleryVipActivity gallery = open(GalleryVipActivity.class, 101);
        ViewPager pager = gallery.mImageFragment.getViewPager();
        // Idling the main looper lets the pager lay out its pages before one is read; the "3/5"
        // counter shows the zero-based position 2 as page 3 of 5 pictures.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View page = pager.getChildAt(2);
        assertEquals("3/5", text(page, R.id.textViewPage));

        // Tapping the picture starts the fullscreen screen with the current index 2 and the whole
        // list of five pictures.
        page.findViewById(R.id.imageView).performClick();
        Intent intent = started(gallery, FullscreenImageActivity.class);
        assertEquals(2, intent.getIntExtra("Index", -1));
        ArrayList<Picture> pictures = intent.getParcelableArrayListExtra("Pictures");
        assertEquals(5, pictures.size());

        // Clearing the recording isolates the fullscreen screen's loads from the gallery's own.
        loaded.clear();
        FullscreenImageActivity fullscreen = Robolectric.buildActivity(FullscreenImageActivity.class, intent).setup().get();
        final String shown = pictures.get(2).fullscreenPictureUrl;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return loaded.contains(shown);
            }
        });
        // The fullscreen screen must request fullscreenPictureUrl and never the smaller pictureUrl
        // of the same picture.
        for (String url : loaded) assertFalse(url, url.equals(pictures.get(2).pictureUrl));
        assertEquals(2, fullscreen.mViewPager.getCurrentItem());
        // After moving to picture 4, a tap finishes the fullscreen screen, which leaves its result
        // code and result intent behind.
        fullscreen.mViewPager.setCurrentItem(4);
        fullscreen.onClick(fullscreen.mViewPager);
        assertTrue(fullscreen.isFinishing());

        // The result is handed back to the gallery by hand, as the system would. The gallery then
        // moves its own pager to the picture last shown, index 4.
        shadowOf(gallery).receiveResult(intent, shadowOf(fullscreen).getResultCode(), shadowOf(fullscreen).getResultIntent());
        assertEquals(4, pager.getCurrentItem());

        // A reading of 90 degrees counts as landscape and opens fullscreen again, at the current
        // index 4.
        gallery.orientationEventListener.onOrientationChanged(90);
        assertEquals(4, started(gallery, FullscreenImageActivity.class).getIntExtra("Index", -1));
    }

    @Test
    public void aRecommendedItemOpensItsScreen() throws Exception {
        ClassifiedVipActivity classified = open(ClassifiedVipActivity.class, 131);
        // The recommendation list fills asynchronously, so the test waits for its header before
        // reading the first recommended id.
        awaitText(classified.mRecommendationFragment.getView(), R.id.textView, "Andre annoncer");
        int first = classified.mRecommendationFragment.adapter.mDataItems.get(0).id;
        assertTrue(first != 131);

        // The list's id argument is the item id, and the new screen must load exactly that
        // classified.
        classified.mRecommendationFragment.listView.performItemClick(null, 0, first);
        ClassifiedVipActivity next = open(started(classified, ClassifiedVipActivity.class));
        assertEquals(first, next.mClassifiedVip.classified.id);
    }

    @Test
    public void ratingAGalleryStoresTheVoteAndAFailedVoteClearsTheChoice() throws Exception {
        // This user may rate gallery 101 and starts with 3 extra-high votes. One extra-high vote
        // brings that to 2, and the store then holds the value 7 for the vote.
        logIn("karin@bilsnak.example", 1);
        GalleryVipActivity gallery = open(GalleryVipActivity.class, 101);
        View rating = gallery.mRatingFragment.getView();
        assertEquals("Du har 3 ekstra høje stemmer tilbage", text(rating, R.id.textViewRatingsRemaining));

        rating.findViewById(R.id.radioButtonExtraHigh).performClick();
        awaitText(rating, R.id.textViewRatingsRemaining, "2 ekstra");
        synchronized (server.store) {
            assertEquals(Integer.valueOf(7), server.store.items.get(101).ratings.get(4));
        }

        // The second user is the gallery's owner. Rating is refused with an error dialog, and
        // every radio button must end up unchecked rather than keep the failed choice.
        logIn("mads@bilsnak.example", 1);
        gallery = open(GalleryVipActivity.class, 101);
        RadioGroup group = (RadioGroup) gallery.mRatingFragment.getView().findViewById(R.id.radioGroupRating);
        group.findViewById(R.id.radioButtonLow).performClick();
        assertEquals("Du kan ikke bedømme dit eget galleri", dialogText(gallery, "ErrorDialog"));
        for (int i = 0; i < group.getChildCount(); i++) assertFalse(((RadioButton) group.getChildAt(i)).isChecked());
    }

    @Test
    public void aNewGalleryIsWelcomedOnceAndNotByItsOwner() throws Exception {
        logIn("karin@bilsnak.example", 1);
        // Gallery 103 is still being welcomed, so the rating panel is hidden and the welcome
        // counter reads 1 of 3.
        GalleryVipActivity gallery = open(GalleryVipActivity.class, 103);
        View welcome = gallery.mWelcomeFragment.getView();
        assertEquals(View.GONE, gallery.mRatingFragment.getView().getVisibility());
        assertEquals("Velkommen: 1 af 3", text(welcome, R.id.textViewWelcomed));

        // Accepting raises the count to 2 of 3, hides both vote buttons and swaps the title to a
        // thank-you. The store then records true for this vote.
        welcome.findViewById(R.id.btnAccept).performClick();
        awaitText(welcome, R.id.textViewWelcomed, "2 af 3");
        assertEquals(View.GONE, welcome.findViewById(R.id.btnAccept).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.btnReject).getVisibility());
        assertEquals("Bilen har fået din stemme", text(welcome, R.id.textViewTitle));
        synchronized (server.store) {
            assertEquals(Boolean.TRUE, server.store.items.get(103).votes.get(4));
        }

        // The owner opening the same gallery gets an own-car title and no reject button.
        logIn("jens@bilsnak.example", 1);
        welcome = open(GalleryVipActivity.class, 103).mWelcomeFragment.getView();
        assertEquals("Bilen er din egen", text(welcome, R.id.textViewTitle));
        assertEquals(View.GONE, welcome.findViewById(R.id.btnReject).getVisibility());
    }

    @Test
    public void theSellerIsContactedByMessageCallOrSmsAndWithoutPhoneTheButtonsSaySo() throws Exception {
        logIn("mads@bilsnak.example", 1);
        ClassifiedVipActivity classified = open(ClassifiedVipActivity.class, 131);
        View contact = classified.mContactFragment.getView();
        // The message button starts SendPrivateMessageActivity with the seller (id 2) as
        // Recipient. The call and SMS buttons start intents whose data are tel: and sms: URIs
        // built from the seller's phone number.
        contact.findViewById(R.id.buttonPrivateMessage).performClick();
        assertEquals(2, ((User) started(classified, SendPrivateMessageActivity.class).getParcelableExtra("Recipient")).id);
        contact.findViewById(R.id.buttonCall).performClick();
        assertEquals("tel:12345678", shadowOf(classified).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.buttonSms).performClick();
        assertEquals("sms:12345678", shadowOf(classified).getNextStartedActivity().getDataString());
        // A device with no dialer or messaging app leaves both taps unanswered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric starts only intents that some activity can handle,
        // so both taps start nothing. It is switched off again so later screens in this test
        // behave as before.
        contact.findViewById(R.id.buttonCall).performClick();
        contact.findViewById(R.id.buttonSms).performClick();
        assertEquals(null, shadowOf(classified).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Classified 132 has no phone number, so both buttons are disabled. performClick still
        // runs the listener on a disabled view, which shows a toast instead of starting anything.
        classified = open(ClassifiedVipActivity.class, 132);
        contact = classified.mContactFragment.getView();
        assertFalse(contact.findViewById(R.id.buttonCall).isEnabled());
        assertFalse(contact.findViewById(R.id.buttonSms).isEnabled());
        contact.findViewById(R.id.buttonSms).performClick();
        assertEquals("Der er ikke oplyst et telefonnummer", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(classified).getNextStartedActivity());
    }

    @Test
    public void theOwnerEditsExtendsDeactivatesAndActivatesAClassified() throws Exception {
        logIn("mads@bilsnak.example", 1);
        // Classified 134 has expired for its owner. The left button opens the edit screen with
        // ExtendAction set, and the right button reactivates it for 30 days and shows a success
        // dialog.
        ClassifiedVipActivity classified = open(ClassifiedVipActivity.class, 134);
        VipEditFragment.ViewHolder bar = classified.mEditFragment.mViewHolder;
        assertEquals("Annoncen er udløbet", bar.textViewStatus.getText().toString());

        bar.buttonLeft.performClick();
        Intent edit = started(classified, AddClassifiedActivity.class);
        assertEquals(134, edit.getIntExtra("ItemId", 0));
        assertTrue(edit.getBooleanExtra("ExtendAction", false));

        bar.buttonRight.performClick();
        awaitText(bar.container, R.id.textViewStatus, "udløber om 30 dage");
        assertEquals("Din annonce er sendt ind igen på Bilsnak", dialogText(classified, "SuccessReactivate"));
        assertEquals("Deaktivér", bar.buttonRight.getText().toString());

        // The same right button now deactivates: the status turns inactive, the left button is
        // hidden and the store marks the item inactive.
        bar.buttonRight.performClick();
        awaitText(bar.container, R.id.textViewStatus, "inaktiv");
        assertEquals(View.GONE, bar.buttonLeft.getVisibility());
        synchronized (server.store) {
            assertFalse(server.store.items.get(134).active);
        }

        logIn("sofie@bilsnak.example", 1);
        // Another owner's inactive classified 133 shows the reactivate label, and reactivating it
        // gives 10 days and sets it active in the store.
        bar = open(ClassifiedVipActivity.class, 133).mEditFragment.mViewHolder;
        assertEquals("Genaktivér", bar.buttonRight.getText().toString());
        bar.buttonRight.performClick();
        awaitText(bar.container, R.id.textViewStatus, "udløber om 10 dage");
        synchronized (server.store) {
            assertTrue(server.store.items.get(133).active);
        }
    }

    @Test
    public void anEncodedVideoPlaysWithControlsOnTapAndAnotherSaysItIsNotReady() throws Exception {
        // An encoded video is handed to the VideoView with its streamUrl, which ends in the item's
        // mp4 path. Each touch on the container toggles the controller between visible and gone.
        VideoVipActivity video = open(VideoVipActivity.class, 141);
        assertEquals(video.mVideoVip.streamUrl, shadowOf(video.mVideoFragment.mVideoView).getVideoURIString());
        assertTrue(video.mVideoVip.streamUrl.endsWith("/videos/141.mp4"));
        View container = video.mVideoFragment.mVideoContainer;
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, video.mVideoFragment.mController.getVisibility());
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, video.mVideoFragment.mController.getVisibility());

        // Turned, the screen keeps its one player.
        ActivityController<VideoVipActivity> turned = Robolectric.buildActivity(VideoVipActivity.class, video.getIntent()).setup().recreate();
        // After recreate the fragment manager restores its fragments. Counting VipVideoFragment
        // instances checks that the screen reuses the restored player instead of adding a second
        // one.
        int players = 0;
        for (Fragment fragment : turned.get().getSupportFragmentManager().getFragments()) if (fragment instanceof VipVideoFragment) players++;
        assertEquals(1, players);
        assertTrue(turned.get().mVideoFragment.isAdded());

        // Video 142 is not encoded yet. Its player shows a not-ready AlertDialog through its child
        // fragment manager instead of playing.
        video = open(VideoVipActivity.class, 142);
        assertEquals("Videoen er ikke klar endnu. Prøv igen senere.",
                ((TextView) ((DialogFragment) video.mVideoFragment.getChildFragmentManager().findFragmentByTag("AlertDialog"))
                        .getDialog().findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void theOwnersEditBarOpensTheEditScreens() throws Exception {
        logIn("mads@bilsnak.example", 1);
        // Each row gives a screen class, an item id this user owns and the edit screen its left
        // edit button must start, carrying the same ItemId.
        Object[][] cases = {{GalleryVipActivity.class, 101, AddGalleryActivity.class}, {PhotoAlbumVipActivity.class, 122, AddPhotoAlbumActivity.class},
                {VideoVipActivity.class, 141, AddVideoActivity.class}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            CommentVipActivity item = open((Class<CommentVipActivity>) c[0], (Integer) c[1]);
            VipEditFragment.ViewHolder bar = ((VipEditFragment) item.getSupportFragmentManager().findFragmentById(R.id.fragment_edit)).mViewHolder;
            assertEquals(View.VISIBLE, bar.container.getVisibility());
            bar.buttonLeft.performClick();
            assertEquals(c[1], started(item, (Class<?>) c[2]).getIntExtra("ItemId", 0));
        }
        // For gallery 102 the same user gets no edit bar: the whole edit fragment view is gone.
        assertEquals(View.GONE, open(GalleryVipActivity.class, 102).mEditFragment.getView().getVisibility());
    }
}
