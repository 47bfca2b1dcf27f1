/*
 * Tests creating and editing classifieds and videos through the add forms, together with the VIP
 * purchase that non-VIP users on a VIP site must pass first. The forms come from static helpers in
 * CreateEditTest. Each test asserts on field states, on the started VIP and detail screens, and on
 * the items in server.store. A classified's fields unfold as choices are made: the subcategory
 * loads its fields, and the make enables and loads the models. The purchase path runs from the
 * "buyvip" dialog, through VipSubscriptionActivity for result, to the "confirmsave" dialog, and
 * only that final confirmation stores the item.
 */
package dk.beldelin.app.activities.add;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.MainActivity;
import dk.beldelin.app.activities.myaccount.VipSubscriptionActivity;
import dk.beldelin.app.activities.vip.ClassifiedVipActivity;
import dk.beldelin.app.activities.vip.VideoVipActivity;
import dk.beldelin.app.adapters.add.ClassifiedAttributeAdapter;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.fragments.add.ClassifiedDataFieldListFragment;
import dk.beldelin.app.fragments.add.DataFieldListFragment;
import dk.beldelin.app.fragments.add.EditPictureDataFieldFragment;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.local.addedit.PictureDataField;
import dk.beldelin.app.views.SectionedListView;
import dk.beldelin.server.Store;

import static dk.beldelin.app.activities.add.CreateEditTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classifieds and videos, and the VIP gate in front of them. */
public class ClassifiedVideoCreateTest extends AppTest {

    /**
     * Counts the classifieds with this owner whose draft flag is off, while holding the store's
     * lock. The VIP test uses it to show that nothing is published before the purchase.
     */
    private int published(int owner) {
        int n = 0;
        synchronized (server.store) {
            for (Store.Item it : server.store.items.values()) if (it.kind == Store.CLASSIFIED && it.owner == owner && !it.draft) n++;
        }
        return n;
    }

    /**
     * Annoncetype choice 2 hides the Pris field and choice 0 brings it back. The first Kategori
     * has two Underkategori entries, and picking the first one loads further fields. The form is
     * polled until Mærke exists, because those fields arrive asynchronously.
     */
    @Test
    public void aClassifiedIsDrilledDownFilledInAndItsScreenOpens() throws Exception {
        logIn("mads@bilsnak.example", 1);
        final AddClassifiedActivity add = create(1, R.id.create_classified, AddClassifiedActivity.class);
        assertEquals("Opret annonce", add.getTitle().toString());
        choose(add, "Annoncetype", 2);
        assertNull(field(add, "Pris"));
        choose(add, "Annoncetype", 0);
        assertNotNull(field(add, "Pris"));

        choose(add, "Kategori", 0);
        assertEquals(2, choices(tap(add, "Underkategori")).getCount());
        // The choice list is found again through the fragment tagged "edit", and its first entry
        // is clicked.
        choices(add.getSupportFragmentManager().findFragmentByTag("edit")).performItemClick(null, 0, 0);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return field(add, "Mærke") != null;
            }
        });
        // Only the first 14 field titles are compared, so any fields after Postnummer may change
        // without failing this check.
        assertEquals(Arrays.asList("Billeder", "Annoncetype", "Kategori", "Underkategori", "Mærke", "Model", "Årgang (fx 2008)", "Kilometer",
                "Næste syn", "Udstyr", "Beskrivelse", "Pris", "Telefonnr", "Postnummer"), titles(add.mDataFields).subList(0, 14));
        // Model stays disabled and shows its hint until a make is chosen. Choosing one enables it
        // asynchronously, hence the poll.
        assertFalse(field(add, "Model").isEnabled());
        assertEquals("(vælg mærke først)", field(add, "Model").getDisabledMessage());

        // the make loads its models, grouped under sticky headers
        choose(add, "Mærke", 2);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return field(add, "Model").isEnabled();
            }
        });
        Fragment models = tap(add, "Model");
        SectionedListView list = (SectionedListView) models.getView().findViewById(R.id.listView);
        ClassifiedAttributeAdapter adapter = (ClassifiedAttributeAdapter) list.getAdapter();
        // The make has three models. The first two share a sticky header, and the third sits under
        // "Andre". Row 1 ends up as "Yaris".
        assertEquals(3, adapter.getCount());
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertEquals("Andre", ((android.widget.TextView) adapter.getHeaderView(2, null, list).findViewById(R.id.textView)).getText().toString());
        choices(models).performItemClick(null, 1, 0);
        settle();
        assertEquals("Yaris", field(add, "Model").getStateDescription());
        type(add, "Årgang (fx 2008)", "2008");

        // a group opens its own list
        tap(add, "Udstyr");
        // A group field opens its own ClassifiedDataFieldListFragment tagged "listedit" and titled
        // after the group. Saving it with the menu action must empty the back stack again.
        ClassifiedDataFieldListFragment group = (ClassifiedDataFieldListFragment) add.getSupportFragmentManager().findFragmentByTag("listedit");
        assertEquals("Udstyr", add.getTitle().toString());
        tap(add, group.mListView, "Aircondition");
        shadowOf(add).clickMenuItem(R.id.action_save);
        settle();
        assertEquals(0, add.getSupportFragmentManager().getBackStackEntryCount());

        type(add, "Beskrivelse", "Flot bil");
        type(add, "Pris", "50000");
        type(add, "Postnummer", "8000");
        ((EditPictureDataFieldFragment) tap(add, "Billeder")).btnPick.performClick();
        pick(add, file("car.png", 0));
        // The picked picture must finish uploading before the form is saved.
        uploaded((PictureDataField) field(add, "Billeder"));
        add.onBackPressed();
        assertEquals("Opret annonce?", save(add));

        // Saving opens ClassifiedVipActivity for the new item, and the stored headline is built
        // from make, model and description, as in "Toyota Yaris – Flot bil".
        Intent vip = started(add);
        assertEquals(ClassifiedVipActivity.class.getName(), vip.getComponent().getClassName());
        Store.Item classified = stored(server.store, vip);
        assertEquals("Toyota Yaris – Flot bil", classified.headline);
        assertEquals(511, classified.category);
        assertEquals(50000, classified.price);
        assertTrue(classified.partnerShare); // its checkbox was left checked
        assertEquals(1, classified.pics.size());
        // Element 5 of the stored fields is the Udstyr group, and its first GroupField holds
        // "true" for the ticked Aircondition.
        assertEquals("true", classified.fields.getJSONObject(5).getJSONArray("GroupFields").getJSONObject(0).getString("Value"));
        assertEquals("1302", classified.fields.getJSONObject(1).getString("Value"));
    }

    /**
     * Item 134 is opened in ClassifiedVipActivity and edited from there. The edit button reads
     * "Redigér og indsend igen", mExtendAction is set, and Kategori is shown but locked.
     */
    @Test
    public void theOwnerExtendsAnExpiredClassifiedBySavingItAgain() throws Exception {
        logIn("mads@bilsnak.example", 1);
        ClassifiedVipActivity vip = Robolectric.buildActivity(ClassifiedVipActivity.class, new Intent().putExtra("ItemId", 134).putExtra("SiteId", 1)).setup().get();
        AddClassifiedActivity edit = edit(vip, AddClassifiedActivity.class);
        assertEquals("Redigér og indsend igen", vip.mEditFragment.mViewHolder.buttonLeft.getText().toString());
        assertTrue(edit.mExtendAction);
        assertEquals("Tilbehør", field(edit, "Kategori").getStateDescription());
        assertFalse(field(edit, "Kategori").isEnabled());

        type(edit, "Pris", "700");
        assertEquals("Gem ændringer?", save(edit));
        assertEquals(134, started(edit).getIntExtra("ItemId", 0));
        Store.Item classified = server.store.items.get(134);
        assertEquals(700, classified.price);
        // expires is in seconds. After saving, the item must be active and run for more than 20
        // days from now, that is 20 × 86400 = 1,728,000 seconds past the current time.
        assertTrue(classified.active && classified.expires > System.currentTimeMillis() / 1000 + 20 * 86400);
    }

    /**
     * A video form has the fields Video, Kategori, Overskrift and Beskrivelse. Kategori choice 1
     * is "Banedage", which is stored as category 420.
     */
    @Test
    public void aVideoUploadsWithItsProgressAndIsSavedInAVideoCategory() throws Exception {
        logIn("mads@bilsnak.example", 1);
        final AddVideoActivity add = create(1, R.id.create_video, AddVideoActivity.class);
        assertEquals("Tilføj video", add.getTitle().toString());
        assertEquals(Arrays.asList("Video", "Kategori", "Overskrift", "Beskrivelse"), titles(add.mDataFields));
        choose(add, "Kategori", 1);
        assertEquals("Banedage", field(add, "Kategori").getStateDescription());

        Uri video = Uri.parse("content://media/external/video/media/42");
        // Arrays.copyOf pads the header bytes with zeros up to 50000 bytes. The stored file must
        // have exactly that length, so the whole stream has to be uploaded.
        byte[] bytes = Arrays.copyOf("\0\0\0\u0018ftypmp42".getBytes("ISO-8859-1"), 50000);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(video, new ByteArrayInputStream(bytes));
        add.getDataFieldListFragment().mButtonAddPictures.performClick();
        // A start for result sits in both of Robolectric's queues. Draining the plain queue keeps
        // started(add) from later returning the picker intent instead of the VIP screen.
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).getNextStartedActivity();
        assertEquals("video/*", picker.intent.getType());
        // Returning the content Uri shows the preview and the progress bar. The Video field stays
        // invalid until the upload is done, then reads "Video uploaded" and the progress bar is
        // gone.
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        DataFieldListFragment list = add.getDataFieldListFragment();
        assertEquals(View.VISIBLE, list.mImageView.getVisibility());
        assertEquals(View.VISIBLE, list.mProgressBar.getVisibility());
        assertFalse(field(add, "Video").isValid());
        until(new Callable<Boolean>() {
            public Boolean call() {
                return field(add, "Video").isValid();
            }
        });
        assertEquals("Video uploaded", field(add, "Video").getStateDescription());
        assertEquals(View.GONE, list.mProgressBar.getVisibility());

        type(add, "Overskrift", "Banedag i Padborg");
        type(add, "Beskrivelse", "Tre omgange");
        assertEquals("Opret video?", save(add));
        Intent vip = started(add);
        assertEquals(VideoVipActivity.class.getName(), vip.getComponent().getClassName());
        Store.Item stored = stored(server.store, vip);
        assertEquals(420, stored.category);
        assertEquals("mp4", stored.ext);
        assertEquals(bytes.length, stored.file.length);
    }

    /**
     * Editing video 141 shows no Video field, and the new headline is written to the store on
     * save. The VIP screen is then rebuilt from the returned intent, and a second edit deletes the
     * item. A positive answer in "ConfirmDelete" removes it and opens MainActivity.
     */
    @Test
    public void theOwnerEditsAndDeletesAVideo() throws Exception {
        logIn("mads@bilsnak.example", 1);
        AddVideoActivity edit = edit(VideoVipActivity.class, 141, AddVideoActivity.class);
        assertEquals(Arrays.asList("Kategori", "Overskrift", "Beskrivelse"), titles(edit.mDataFields));
        assertEquals("Motorlyd", field(edit, "Kategori").getStateDescription());
        type(edit, "Overskrift", "V8 i frost");
        assertEquals("Gem ændringer?", save(edit));
        Intent vip = started(edit);
        assertEquals("V8 i frost", server.store.items.get(141).headline);

        AddVideoActivity again = edit(Robolectric.buildActivity(VideoVipActivity.class, vip).setup().get(), AddVideoActivity.class);
        again.getDataFieldListFragment().mButtonDelete.performClick();
        button(again, "ConfirmDelete", DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
        assertFalse(server.store.items.containsKey(141));
    }

    /**
     * A non-VIP user on site 1 fills in a classified and saves. The "buyvip" dialog appears in
     * place of "confirmsave". The positive button starts VipSubscriptionActivity for result with
     * request code 5 and BuyMode set.
     */
    @Test
    public void aNonVipIsAskedToBuyVipAndTheClassifiedIsCreatedOnlyAfterThePurchase() throws Exception {
        Account account = logIn("sofie@bilsnak.example", 1);
        final AddClassifiedActivity add = create(1, R.id.create_classified, AddClassifiedActivity.class);
        choose(add, "Kategori", 2);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Choosing this Kategori shows a "Progress" fragment, and the form is filled in
                // only after that fragment has gone.
                return add.getSupportFragmentManager().findFragmentByTag("Progress") == null;
            }
        });
        type(add, "Beskrivelse", "Tagboks sælges");
        type(add, "Postnummer", "5000");
        int before = published(2);

        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.dialog_buyvipsubscription_classified), dialogText(add, "buyvip"));
        assertNull(add.getSupportFragmentManager().findFragmentByTag("confirmsave"));
        button(add, "buyvip", DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult buy = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).getNextStartedActivity();
        assertEquals(5, buy.requestCode);
        assertTrue(buy.intent.getBooleanExtra("BuyMode", false));

        VipSubscriptionActivity page = Robolectric.buildActivity(VipSubscriptionActivity.class, buy.intent).setup().get();
        assertEquals("Køb VIP", page.getTitle().toString());
        assertEquals("https://" + SiteSettingsDataController.getInstance().getSiteSetting(1).siteAddress + "/vipaktivering?token=" + account.token,
                shadowOf(page.mWebView).getLastLoadedUrl());
        settle();
        assertFalse(page.isFinishing());
        assertEquals(1, AccountService.getInstance().getAccount(1).status);
        // Before the callback the page stays open, the status is still 1 and the published count
        // is unchanged.
        assertEquals(before, published(2));

        // the page reports the purchase
        page.vipPurchaseWasSuccessful(1, 99, "VIP", 1, "DK");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(2, AccountService.getInstance().getAccount(1).status);
        // The page's result is handed back to the form by hand. The form then asks "confirmsave"
        // with "Du er nu VIP." placed before the usual question, and only the positive answer
        // stores the classified.
        shadowOf(add).receiveResult(buy.intent, Activity.RESULT_OK, null);
        assertEquals("Du er nu VIP.\nOpret annonce?", dialogText(add, "confirmsave"));
        button(add, "confirmsave", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tagboks sælges", stored(server.store, started(add)).body);
        assertEquals(before + 1, published(2));
    }

    /**
     * Both users are logged in, so each site has an account. On site 1, a non-VIP saving a video
     * gets the video wording of "buyvip", and the negative button starts no activity.
     */
    @Test
    public void aVideoAsksANonVipOnlyWhereTheSiteRequiresVip() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        logIn("lars@mcsnak.example", 2);
        AddVideoActivity video = create(1, R.id.create_video, AddVideoActivity.class);
        shadowOf(video).clickMenuItem(R.id.action_save);
        assertEquals(video.getString(R.string.dialog_buyvipsubscription_video), dialogText(video, "buyvip"));
        button(video, "buyvip", DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(video).getNextStartedActivity());

        // MC-snak has no VIP: its forms go straight to the validation
        AddVideoActivity other = create(2, R.id.create_video, AddVideoActivity.class);
        shadowOf(other).clickMenuItem(R.id.action_save);
        // settle lets the save run its course before the dialogs are looked up. "ValidationDialog"
        // appears because this form was saved with nothing filled in.
        settle();
        assertNull(other.getSupportFragmentManager().findFragmentByTag("buyvip"));
        assertNotNull(other.getSupportFragmentManager().findFragmentByTag("ValidationDialog"));
    }
}
