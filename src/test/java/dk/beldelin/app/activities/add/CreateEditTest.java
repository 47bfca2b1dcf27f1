/*
 * Drives the app's create and edit screens end to end under Robolectric. Helpers reach an
 * AddActivity the way a user would, from the add menu on the main screen or from the edit button
 * on an item screen, and then wait until its form has loaded. Field helpers find rows by title,
 * tap them to open the editor fragment tagged "edit", type or choose a value, and save through the
 * confirmation dialog. Picture helpers write small PNG files to the cache and return them as a
 * picker or camera result. Most tests end by checking the item in the server's store.
 */
package dk.beldelin.app.activities.add;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.activities.MainActivity;
import dk.beldelin.app.activities.SplashActivity;
import dk.beldelin.app.activities.vip.ClassifiedVipActivity;
import dk.beldelin.app.activities.vip.ForumVipActivity;
import dk.beldelin.app.activities.vip.GalleryVipActivity;
import dk.beldelin.app.activities.vip.PhotoAlbumVipActivity;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.SingleSelectDialog;
import dk.beldelin.app.fragments.add.EditPictureDataFieldFragment;
import dk.beldelin.app.fragments.vip.VipEditFragment;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.model.local.addedit.ClassifiedDateDataField;
import dk.beldelin.app.model.local.addedit.DataField;
import dk.beldelin.app.model.local.addedit.PictureDataField;
import dk.beldelin.app.views.SectionedListView;
import dk.beldelin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating and editing forum topics, photo albums and galleries; the editors; pictures; delete. */
public class CreateEditTest extends AppTest {

    // ---- the screens, as the app opens them (also used by ClassifiedVideoCreateTest)

    static MainActivity main(int site) throws Exception {
        // The site is set before anything is built. The main screen is built from the intent the
        // splash screen started, as on a real launch.
        SiteSettingsDataController.getInstance().setActiveSiteId(site);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, started(splash)).setup().get();
    }

    /** The add button's popup on the main screen. */
    static <T extends AddActivity> T create(int site, int menuId, Class<T> cls) throws Exception {
        MainActivity main = main(site);
        // The popup's item is passed straight to onMenuItemClick, taken from the most recently
        // shown popup, so menuId must belong to that popup or findItem returns null.
        shadowOf(main).clickMenuItem(R.id.action_add);
        main.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(menuId));
        return open(main, cls);
    }

    /**
     * Takes the intent the previous screen started, checks that it targets cls, and builds the add
     * screen from it.
     */
    static <T extends AddActivity> T open(Activity from, Class<T> cls) throws Exception {
        Intent intent = started(from);
        // Fails at once if the click opened some other screen, rather than later on a missing
        // field.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        final T add = Robolectric.buildActivity(cls, intent).setup().get();
        // Callers read mDataFields and tap rows right after, so this waits until the progress bar
        // is GONE, which marks the form as loaded.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return add.mProgressBar.getVisibility() == View.GONE;
            }
        });
        return add;
    }

    /** The owner's edit button on the item screen. */
    static <T extends AddActivity> T edit(Class<? extends FragmentActivity> vipCls, int id, Class<T> cls) throws Exception {
        // Builds the item screen as a list would open it, with the item id and site 1 as extras.
        return edit(Robolectric.buildActivity(vipCls, new Intent().putExtra("ItemId", id).putExtra("SiteId", 1)).setup().get(), cls);
    }

    static <T extends AddActivity> T edit(FragmentActivity vip, Class<T> cls) throws Exception {
        // The left button is clicked only after the edit fragment's container is VISIBLE; before
        // that it would act on a hidden button.
        final VipEditFragment editFragment = (VipEditFragment) vip.getSupportFragmentManager().findFragmentById(R.id.fragment_edit);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return editFragment.mViewHolder.container.getVisibility() == View.VISIBLE;
            }
        });
        editFragment.mViewHolder.buttonLeft.performClick();
        return open(vip, cls);
    }

    /**
     * Pairs the inherited await on the condition with settle, so dialogs and fragment changes
     * caused by the new state have run before the caller continues.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        await(condition);
        settle();
    }

    /** Lets dialogs show and fragment animations end. */
    static void settle() {
        // Advances the main looper by one second, running posted and delayed tasks that fall in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Intent started(final Activity activity) throws Exception {
        // Peeks first so that waiting does not consume the intent. getNextStartedActivity then
        // removes it, so a second call waits for the next start.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    // ---- the field list and its editors

    static DataField field(AddActivity add, String title) {
        // Returns the first field whose title is exactly equal, or null. Callers that cast the
        // result assume the field exists.
        for (DataField field : add.mDataFields) if (field.title.equals(title)) return field;
        return null;
    }

    /**
     * Keeps list order, so assertions on titles check the order of the fields too.
     */
    static List<String> titles(List<DataField> fields) {
        List<String> titles = new ArrayList<>();
        for (DataField field : fields) titles.add(field.title);
        return titles;
    }

    static Fragment tap(AddActivity add, String title) {
        // Uses the field-list fragment's list; the other overload accepts any list.
        return tap(add, add.getDataFieldListFragment().mListView, title);
    }

    /** Taps the row; returns the editor it opened. */
    static Fragment tap(AddActivity add, ListView list, String title) {
        // Walks adapter items rather than child views, so rows outside the visible area are found
        // too. Items that are not a DataField are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof DataField && ((DataField) item).title.equals(title)) {
                // Clicks with a null view and the position as id. After settle the editor is the
                // fragment tagged "edit"; the result is null when the tap opens something else,
                // such as a dialog.
                list.performItemClick(null, i, i);
                settle();
                return add.getSupportFragmentManager().findFragmentByTag("edit");
            }
        }
        throw new AssertionError("No field " + title);
    }

    static View row(AddActivity add, String title) {
        ListView list = add.getDataFieldListFragment().mListView;
        // Unlike tap, this works on child views, so the list is measured and laid out 1000 by 5000
        // pixels first to create its rows. A row below that height would not be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a textView are skipped by the null check.
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.textView);
            if (text != null && text.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("No row " + title);
    }

    /** Types into a text or number editor and taps the action bar's button, which ends an editor. */
    static void type(AddActivity add, String title, String text) {
        ((EditText) tap(add, title).getView().findViewById(R.id.editText)).setText(text);
        // With an editor open, this click ends the editor and stores its text. On the field list
        // the same menu item starts saving the whole form instead.
        shadowOf(add).clickMenuItem(R.id.action_save);
        settle();
    }

    static AdapterView<?> choices(Fragment editor) {
        View view = editor.getView().findViewById(R.id.listView);
        // Some editors wrap their list in a SectionedListView. Clicks go to the wrapped list, so
        // the index is a position in that inner list.
        return view instanceof SectionedListView ? ((SectionedListView) view).getWrappedList() : (AdapterView<?>) view;
    }

    static void choose(AddActivity add, String title, int index) {
        // index is a position in the editor's list, not a stored value. For example, index 1 in
        // the forum category list ends up as category 120 in the store.
        choices(tap(add, title)).performItemClick(null, index, 0);
        settle();
    }

    static String dialogText(FragmentActivity activity, String tag) {
        // Settles first so that a dialog shown by the preceding click exists. The tag must match a
        // shown DialogFragment, or the lookup or the cast throws.
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(R.id.textView)).getText().toString();
    }

    static void button(FragmentActivity activity, String tag, int which) {
        // which is a DialogInterface button constant. Settling before the click shows the dialog;
        // settling after it lets the button's handler finish.
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        settle();
    }

    /** Save, then yes to the confirmation; returns its text. */
    static String save(AddActivity add) {
        // The question is read before answering, because the positive button dismisses the dialog.
        shadowOf(add).clickMenuItem(R.id.action_save);
        String question = dialogText(add, "confirmsave");
        button(add, "confirmsave", DialogInterface.BUTTON_POSITIVE);
        return question;
    }

    // ---- pictures

    static Uri file(String name, int bytes) throws Exception {
        // Writes a 4 by 4 PNG followed by that many zero bytes. The file still starts as a PNG,
        // and bytes only pads its size; for example, 300000 makes one file much larger than the
        // others below.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            png(out);
            out.write(new byte[bytes]);
        }
        return Uri.fromFile(file);
    }

    static void png(FileOutputStream out) {
        // PNG is lossless, so the quality argument of 100 has no effect.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** Chooses the source in the picker dialog (0 library, 1 camera) and answers the library with the files. */
    static void pick(AddActivity add, Uri... uris) {
        // Choosing the library in the source dialog starts the picker for a result.
        source(add, 0);
        // Robolectric records a start for result in both queues. The picker is taken from the
        // for-result queue, and the plain queue is drained so a later started() does not see it.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).getNextStartedActivity();
        Intent result = new Intent();
        // At least one uri is needed, or uris[0] throws. A single file comes back as the result's
        // data and several as ClipData; the clip is always built but is only attached for two or
        // more.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        if (uris.length == 1) result.setData(uris[0]);
        else result.setClipData(clip);
        // Delivers RESULT_OK with the picker's request code, as the system would after a real
        // pick.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, result);
    }

    static void source(AddActivity add, int index) {
        settle();
        ((SingleSelectDialog) add.getSupportFragmentManager().findFragmentByTag("select")).viewHolder.listView.performItemClick(null, index, 0);
        settle();
    }

    static void uploaded(final PictureDataField pictures) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // While uploads run, the state text starts with "Uploader", as in "Uploader - 3 af
                // (min 1 - max 30)". Waiting until it no longer does marks the end of uploading
                // for this field.
                return !pictures.getStateDescription().startsWith("Uploader");
            }
        });
    }

    static Store.Item stored(Store store, Intent vip) {
        // Reads under the store's own lock. The key is the ItemId extra of the item screen the
        // save started, or 0 if the extra is missing.
        synchronized (store) {
            return store.items.get(vip.getIntExtra("ItemId", 0));
        }
    }

    // ---- the jobs

    @Test
    public void aForumTopicWithAPictureIsStoredAndItsScreenOpens() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        // The field titles are asserted in the order of mDataFields, which is also the order of
        // the rows.
        AddForumTopicActivity add = create(1, R.id.create_forumtopic, AddForumTopicActivity.class);
        assertEquals("Opret forumindlæg", add.getTitle().toString());
        assertEquals(Arrays.asList("Billede", "Kategori", "Emne", "Indlæg"), titles(add.mDataFields));

        choose(add, "Kategori", 1);
        type(add, "Emne", "Olieskift");
        type(add, "Indlæg", "Hvor tit skifter I olie?");
        // The field holds at most one picture, and tapping it while empty opens the source dialog
        // directly, which pick then answers.
        tap(add, "Billede");
        pick(add, file("a.png", 0));
        uploaded((PictureDataField) field(add, "Billede"));
        // The state shows the count out of the bounds: one picture, with a minimum of 0 and a
        // maximum of 1.
        assertEquals("1 af (min 0 - max 1)", field(add, "Billede").getStateDescription());
        assertEquals("Opret emne?", save(add));

        // Saving starts the new topic's screen and finishes the form.
        Intent vip = started(add);
        assertEquals(ForumVipActivity.class.getName(), vip.getComponent().getClassName());
        Store.Item topic = stored(server.store, vip);
        assertEquals("Olieskift", topic.headline);
        assertEquals(120, topic.category);
        assertEquals(1, topic.pics.size());
        assertFalse(topic.draft);
        assertTrue(add.isFinishing());
    }

    @Test
    public void aGroupTopicGetsTheGroupPickerAndTheOwnerEditsATopic() throws Exception {
        logIn("mads@bilsnak.example", 1);
        // The group item opens the same activity, with a group field where the category field was.
        AddForumTopicActivity add = create(1, R.id.create_forumgrouptopic, AddForumTopicActivity.class);
        assertEquals("Opret gruppeindlæg", add.getTitle().toString());
        assertEquals(Arrays.asList("Billede", "Gruppe", "Emne", "Indlæg"), titles(add.mDataFields));
        Fragment groups = tap(add, "Gruppe");
        // This user is offered exactly one group. Choosing it stores group 610.
        assertEquals(1, choices(groups).getCount());
        choices(groups).performItemClick(null, 0, 0);
        settle();
        type(add, "Emne", "Tur");
        type(add, "Indlæg", "Hvem kører med?");
        save(add);
        assertEquals(610, stored(server.store, started(add)).group);

        // the owner's group topic: no picture, no group or category to change
        AddForumTopicActivity edit = edit(ForumVipActivity.class, 113, AddForumTopicActivity.class);
        // Editing an existing group topic leaves only the two text fields.
        assertEquals(Arrays.asList("Emne", "Indlæg"), titles(edit.mDataFields));
        type(edit, "Emne", "Klubtræf i juni");
        assertEquals("Gem ændringer?", save(edit));
        // Drains the screen the save started. The store is then read directly, without stored().
        started(edit);
        assertEquals("Klubtræf i juni", server.store.items.get(113).headline);
        // The group is kept, since the edit form has no field for it.
        assertEquals(610, server.store.items.get(113).group);
    }

    @Test
    public void aPhotoAlbumIsCreatedThenEditedFromItsScreen() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        AddPhotoAlbumActivity add = create(1, R.id.create_photoalbum, AddPhotoAlbumActivity.class);
        ((EditPictureDataFieldFragment) tap(add, "Billeder")).btnPick.performClick();
        // The album's picture editor has a grid and a pick button, and the button opens the same
        // source dialog.
        pick(add, file("a.png", 0));
        uploaded((PictureDataField) field(add, "Billeder"));
        // Back closes the picture editor and keeps the uploaded picture in the field.
        add.onBackPressed();
        settle();
        choose(add, "Kategori", 2);
        type(add, "Overskrift", "Tur til Skagen");
        type(add, "Beskrivelse", "Fin tur");
        assertEquals("Opret fotoalbum?", save(add));
        Intent vip = started(add);
        assertEquals(PhotoAlbumVipActivity.class.getName(), vip.getComponent().getClassName());
        // Choice index 2 in the album category list is stored as 330.
        assertEquals(330, stored(server.store, vip).category);

        // Builds the album screen from the very intent the save started, so the edit applies to
        // the new item.
        AddPhotoAlbumActivity edit = edit(Robolectric.buildActivity(PhotoAlbumVipActivity.class, vip).setup().get(), AddPhotoAlbumActivity.class);
        assertEquals("Redigér fotoalbum", edit.getTitle().toString());
        assertEquals("Tur til Skagen", field(edit, "Overskrift").getStateDescription());
        // The category row shows the label of the choice picked at index 2, not the number stored.
        assertEquals("Værksted", field(edit, "Kategori").getStateDescription());
        type(edit, "Overskrift", "Skagen 2025");
        save(edit);
        // Saving an edit starts the screen of the same item again.
        assertEquals(vip.getIntExtra("ItemId", 0), started(edit).getIntExtra("ItemId", 0));
        assertEquals("Skagen 2025", stored(server.store, vip).headline);
        // The picture added at creation survives an edit that does not touch it.
        assertEquals(1, stored(server.store, vip).pics.size());
    }

    @Test
    public void aGalleryListsEveryMissingFieldThenSavesWithFivePictures() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        AddGalleryActivity add = create(1, R.id.create_gallery, AddGalleryActivity.class);
        // The gallery's add-pictures button shows the bounds of 5 to 20 pictures in its text.
        assertEquals("Tilføj mellem 5 og 20 billeder", add.getDataFieldListFragment().mButtonAddPictures.getText().toString());
        shadowOf(add).clickMenuItem(R.id.action_save);
        // Saving an incomplete gallery lists each failed rule on its own line, each ending with a
        // newline, and no confirmation dialog opens.
        assertEquals("Du skal uploade minimum 5 billeder\nMærke skal vælges!\nModel skal udfyldes\nÅrgang skal vælges!\n",
                dialogText(add, "ValidationDialog"));
        assertNull(add.getSupportFragmentManager().findFragmentByTag("confirmsave"));
        button(add, "ValidationDialog", DialogInterface.BUTTON_POSITIVE);

        choose(add, "Mærke", 2);
        type(add, "Model", "320i");
        choose(add, "Årgang", 10);
        // The engine field is optional: it is absent from the validation list, but its value still
        // reaches the stored gallery.
        type(add, "Motor", "2.0");
        // The add-pictures button opens the picture editor as the fragment tagged "edit".
        add.getDataFieldListFragment().mButtonAddPictures.performClick();
        settle();
        ((EditPictureDataFieldFragment) add.getSupportFragmentManager().findFragmentByTag("edit")).btnPick.performClick();
        // Five files come back as ClipData, which is the minimum the validation asked for.
        pick(add, file("1.png", 0), file("2.png", 0), file("3.png", 0), file("4.png", 0), file("5.png", 0));
        uploaded((PictureDataField) field(add, "Billeder"));
        // The first save click ends the picture editor; save then saves the form.
        shadowOf(add).clickMenuItem(R.id.action_save);
        settle();
        assertEquals("Opret galleri?", save(add));

        Intent vip = started(add);
        assertEquals(GalleryVipActivity.class.getName(), vip.getComponent().getClassName());
        Store.Item gallery = stored(server.store, vip);
        // Make, model, year and engine are read from the gallery's g object; the make and year
        // come from the choices at index 2 and 10.
        assertEquals("BMW 320i 2015 2.0", gallery.g.getString("Make") + " " + gallery.g.getString("Model") + " " + gallery.g.getString("Year") + " " + gallery.g.getString("Engine"));
        assertEquals(5, gallery.pics.size());
    }

    @Test
    public void theEditorsStoreOnDoneAndKeepTheValueOnCancel() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        // Classified 131 already has a description, so its row starts with the done checkmark.
        AddClassifiedActivity add = edit(ClassifiedVipActivity.class, 131, AddClassifiedActivity.class);
        ImageView description = (ImageView) row(add, "Beskrivelse").findViewById(R.id.imageViewCheckmark);
        assertEquals(R.drawable.ic_done_black_24dp, shadowOf(description.getDrawable()).getCreatedFromResId());

        // text: cancel (back) returns without storing, done stores
        Fragment editor = tap(add, "Beskrivelse");
        // An open editor puts its field's title in the screen title, and closing the editor
        // restores the form's title.
        assertEquals("Beskrivelse", add.getTitle().toString());
        ((EditText) editor.getView().findViewById(R.id.editText)).setText(" ");
        // Back with changed text discards it: the back stack empties and the field keeps its
        // original description.
        add.onBackPressed();
        settle();
        assertEquals(0, add.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Redigér annonce", add.getTitle().toString());
        assertEquals("Velholdt Golf, nysynet, ny tandrem.", field(add, "Beskrivelse").getStateDescription());
        // A single space stored with the save item makes the required field invalid, and its
        // checkmark changes to the invalid drawable.
        type(add, "Beskrivelse", " ");
        assertFalse(field(add, "Beskrivelse").isValid());
        // The row is looked up again after the change, because row lays the list out anew.
        description = (ImageView) row(add, "Beskrivelse").findViewById(R.id.imageViewCheckmark);
        assertEquals(R.drawable.required_invalid, shadowOf(description.getDrawable()).getCreatedFromResId());

        // number: ten digits are too many
        type(add, "Postnummer", "1234567890");
        // Ten digits are rejected with a toast, and the earlier postal code 1000 stays.
        assertEquals("Tallet er for stort!", ShadowToast.getTextOfLatestToast());
        assertEquals("1000", field(add, "Postnummer").getStateDescription());
        type(add, "Postnummer", "8000");
        assertEquals("8000", field(add, "Postnummer").getStateDescription());

        // date (month)
        tap(add, "Næste syn");
        // Tapping the date field opens a DatePickerDialog tagged "pickdate" rather than an editor
        // fragment.
        settle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("pickdate")).getDialog();
        // DatePicker months are zero based, so month 4 is the fifth month and appears as 05 in the
        // stored value.
        picker.updateDate(2027, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2027-05-01", ((ClassifiedDateDataField) field(add, "Næste syn")).classifiedField.value);
        // shown as picked also where the clock is ahead of UTC, as in Denmark
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed only for this assertion and restored in finally, so later
        // code keeps its zone. The expected text is formatted in the same zone from the same
        // calendar fields.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
        try {
            assertEquals(new SimpleDateFormat("MMMM yyyy").format(new GregorianCalendar(2027, 4, 1).getTime()),
                    field(add, "Næste syn").getStateDescription());
        } finally {
            TimeZone.setDefault(zone);
        }

        // leaving asks first; no keeps the screen, yes leaves
        add.onBackPressed();
        // Back on the form itself, not in an editor, asks for confirmation first; the same text
        // appears here even though this is an edit.
        assertEquals("Vil du afbryde oprettelsen?", dialogText(add, "confirm"));
        button(add, "confirm", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(add.isFinishing());
        add.onBackPressed();
        button(add, "confirm", DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        // Leaving discards every edit: the stored description is still the original one.
        assertEquals("Velholdt Golf, nysynet, ny tandrem.", server.store.items.get(131).body);
    }

    @Test
    public void theCameraAsksForItsPermissionAndAGrantTakesThePicture() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        AddForumTopicActivity add = create(1, R.id.create_forumtopic, AddForumTopicActivity.class);
        tap(add, "Billede");
        source(add, 1);
        // Choosing the camera without the permission requests CAMERA and nothing else.
        ShadowActivity.PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // Drains the started queue so that the null check below sees only starts caused by the
        // denial.
        shadowOf(add).getNextStartedActivity();
        // -1 is PackageManager.PERMISSION_DENIED; after a denial no activity is started.
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        settle();
        assertNull(shadowOf(add).getNextStartedActivity());

        // granted: the device's camera app is started and writes its picture to the given file
        cameraApp();
        // The app is granted CAMERA as well as receiving 0, PERMISSION_GRANTED, for the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        settle();
        ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera app: it writes a PNG to the external pictures file named by
        // the last segment of the output uri, then reports RESULT_OK with no data.
        try (FileOutputStream out = new FileOutputStream(new File(add.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            png(out);
        }
        shadowOf(add).receiveResult(capture.intent, Activity.RESULT_OK, null);
        PictureDataField picture = (PictureDataField) field(add, "Billede");
        uploaded(picture);
        assertEquals(1, picture.pictures.size());
        // A positive pictureId marks a picture the server accepted.
        assertTrue(picture.pictures.get(0).pictureId > 0);

        // one more than allowed
        tap(add, "Billede");
        // With the maximum of one picture reached, tapping the field shows an alert instead of the
        // source dialog.
        assertEquals("Du kan maks uploade 1 billeder", dialogText(add, "alert"));
    }

    @Test
    public void aPictureTakenWhileTheScreenWasRecreatedIsUploadedOnceItsFormIsBack() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        cameraApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddForumTopicActivity add = create(1, R.id.create_forumtopic, AddForumTopicActivity.class);
        tap(add, "Billede");
        source(add, 1);
        ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(add.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            png(out);
        }

        // The system ends the screen while the camera is open; the new one gets the picture
        // before its form has loaded again.
        Bundle saved = new Bundle();
        // Saves the state as the system does before ending a screen that is in the background.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(add, saved);
        // The new activity is driven step by step, so the camera result arrives after the state is
        // restored but before postCreate, resume and the form load.
        ActivityController<AddForumTopicActivity> again = Robolectric.buildActivity(AddForumTopicActivity.class, add.getIntent())
                .create(saved).start().restoreInstanceState(saved);
        shadowOf(again.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        final AddForumTopicActivity recreated = again.postCreate(saved).resume().visible().get();
        // The fields come back only after the form reloads, so the test waits for the picture
        // field before checking the upload.
        until(() -> field(recreated, "Billede") != null);
        PictureDataField picture = (PictureDataField) field(recreated, "Billede");
        uploaded(picture);
        assertEquals(1, picture.pictures.size());
        assertTrue(picture.pictures.get(0).pictureId > 0);
    }

    @Test
    public void picturesUploadWithProgressAndAreReorderedAndRemoved() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        AddPhotoAlbumActivity add = create(1, R.id.create_photoalbum, AddPhotoAlbumActivity.class);
        EditPictureDataFieldFragment editor = (EditPictureDataFieldFragment) tap(add, "Billeder");
        editor.btnPick.performClick();
        // Three files, with the middle one padded so it is much larger than the other two.
        pick(add, file("a.png", 0), file("b.png", 300000), file("c.png", 0));
        PictureDataField field = (PictureDataField) field(add, "Billeder");
        // Right after picking, the uploads are still running. The count is three, and this field's
        // bounds are 1 to 30.
        assertEquals("Uploader - 3 af (min 1 - max 30)", field.getStateDescription());
        uploaded(field);
        // Progress is kept for each picture; the large file's value is above 50.
        assertTrue(field.pictures.get(1).progress > 50);
        // A copy of the order before any reordering, used in the comparisons below.
        List<UploadPicture> picked = new ArrayList<>(field.pictures);

        // drag the first onto the third
        editor.gridView.measure(0, 0);
        // The grid is laid out so that its cells exist and have positions for the drag events.
        editor.gridView.layout(0, 0, 1000, 1000);
        View third = editor.gridView.getChildAt(2);
        // A drag that carries the first picture as its local state starts, and a location event
        // over the third cell moves that picture to the end, without any drop event.
        editor.gridView.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, picked.get(0), null, null, null, null, false));
        editor.gridView.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, third.getLeft() + 1, third.getTop() + 1, 0, 0, 0, picked.get(0), null, null, null, null, false));
        assertEquals(Arrays.asList(picked.get(1), picked.get(2), picked.get(0)), field.pictures);

        // tap to remove
        editor.gridView.performItemClick(editor.gridView.getChildAt(0), 0, 0);
        // Tapping a picture opens the select dialog, where index 0 removes the picture.
        source(add, 0);
        assertEquals(Arrays.asList(picked.get(2), picked.get(0)), field.pictures);

        // a picture the server refuses is dropped and the server says why
        editor.btnPick.performClick();
        // An empty file gets past the picker but the server refuses it. The error dialog shows the
        // server's reason, and the field keeps its two pictures.
        File empty = new File(add.getCacheDir(), "empty.png");
        empty.createNewFile();
        pick(add, Uri.fromFile(empty));
        uploaded(field);
        assertEquals("Billedet er tomt", dialogText(add, "ErrorDialog"));
        assertEquals(2, field.pictures.size());

        add.onBackPressed();
        settle();
        choose(add, "Kategori", 0);
        type(add, "Overskrift", "Træf");
        type(add, "Beskrivelse", "Fra træffet");
        save(add);
        // The stored pics hold the picture ids in the order left after the drag and the removal.
        assertEquals(Arrays.asList(picked.get(2).pictureId, picked.get(0).pictureId), stored(server.store, started(add)).pics);
    }

    @Test
    public void theOwnerDeletesFromTheEditScreenAndGoesBackToTheStream() throws Exception {
        logIn("sofie@bilsnak.example", 1);
        AddGalleryActivity edit = edit(GalleryVipActivity.class, 102, AddGalleryActivity.class);
        // The delete button is VISIBLE on the edit screen of an existing gallery.
        assertEquals(View.VISIBLE, edit.getDataFieldListFragment().mButtonDelete.getVisibility());
        edit.getDataFieldListFragment().mButtonDelete.performClick();
        assertEquals("Er du sikker på, at du vil slette?", dialogText(edit, "ConfirmDelete"));
        button(edit, "ConfirmDelete", DialogInterface.BUTTON_POSITIVE);

        Intent stream = started(edit);
        assertEquals(MainActivity.class.getName(), stream.getComponent().getClassName());
        // The main screen is started with FLAG_ACTIVITY_CLEAR_TOP, which removes the screens above
        // it from the back stack.
        assertTrue((stream.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The deleted gallery is gone from the store.
        assertFalse(server.store.items.containsKey(102));
    }
}
