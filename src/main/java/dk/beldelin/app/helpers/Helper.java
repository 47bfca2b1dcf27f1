/*
 * Static utilities shared by the app's screens: text and number formatting, cached Roboto
 * typefaces and icon spans, pixel and keyboard helpers, and intent builders that start screens
 * with the extras they read (SiteId, ItemId and others). It also turns classified field
 * definitions into form fields, makes picture thumbnails and camera capture files, and rebuilds
 * event notifications in the background. Most methods stand alone. The typeface getters share
 * static caches that are filled on first use, and most screen starters build an Intent and call
 * startActivity on the given activity.
 */
package dk.beldelin.app.helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.FullscreenImageActivity;
import dk.beldelin.app.activities.LoginActivity;
import dk.beldelin.app.activities.add.AddClassifiedActivity;
import dk.beldelin.app.activities.add.AddForumTopicActivity;
import dk.beldelin.app.activities.add.AddGalleryActivity;
import dk.beldelin.app.activities.add.AddPhotoAlbumActivity;
import dk.beldelin.app.activities.add.AddVideoActivity;
import dk.beldelin.app.activities.add.SendPrivateMessageActivity;
import dk.beldelin.app.activities.search.SearchResultActivity;
import dk.beldelin.app.activities.vip.BlogVipActivity;
import dk.beldelin.app.activities.vip.ClassifiedVipActivity;
import dk.beldelin.app.activities.vip.ForumVipActivity;
import dk.beldelin.app.activities.vip.GalleryVipActivity;
import dk.beldelin.app.activities.vip.PhotoAlbumVipActivity;
import dk.beldelin.app.activities.vip.StatusUpdateVipActivity;
import dk.beldelin.app.activities.vip.UserVipActivity;
import dk.beldelin.app.activities.vip.VideoVipActivity;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.dialogs.SingleSelectDialog;
import dk.beldelin.app.misc.Font;
import dk.beldelin.app.misc.IconSpan;
import dk.beldelin.app.misc.TypefaceSpan;
import dk.beldelin.app.model.dto.addedit.ClassifiedField;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.stream.FacetSelection;
import dk.beldelin.app.model.dto.stream.StreamPresentationType;
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.model.local.addedit.ClassifiedAttributeDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedBooleanDatafield;
import dk.beldelin.app.model.local.addedit.ClassifiedDateDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedFieldNumberDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedFieldStringDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedGroupDataField;
import dk.beldelin.app.model.local.addedit.DataField;
import dk.beldelin.app.model.local.addedit.PictureDataField;
import dk.beldelin.app.model.local.addedit.VideoDataField;
import dk.beldelin.app.model.local.ui.SingleSelectItem;
import dk.beldelin.app.notifications.NewCommentNotificationUpdate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's own helper class.
 */
public class Helper {

    public static Typeface FontAwesome;
    /**
     * Each Roboto typeface is read from assets on first request and then reused for the life of
     * the process.
     */
    private static Typeface sRobotoLight;
    private static Typeface sRobotoRegular;
    private static Typeface sRobotoMedium;

    // *********************************************************************
    // TEXT AND NUMBERS
    // *********************************************************************

    public static boolean isNullOrWhitespace(String s) {
        // Both null and all-blank input count, so "  " gives true.
        return s == null || s.trim().isEmpty();
    }

    /**
     * Returns null when the text is not a whole number.
     */
    public static Integer tryParse(String s) {
        // Any text Integer.valueOf rejects gives null. That covers null itself, " 12" with spaces,
        // and numbers outside int range such as "3000000000".
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Danish grouping, so 12500 gives "12.500".
     */
    public static String getNumberThousandSeparated(int number) {
        // A new formatter is built on every call. Negative numbers keep their sign, so -1500 gives
        // "-1.500".
        return NumberFormat.getIntegerInstance(new Locale("da", "DK")).format(number);
    }

    public static String capitalizeFirstLetter(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        // Upper-cases only the first character, using the default locale, so "abc" gives "Abc".
        // Null and empty input come back unchanged.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    // *********************************************************************
    // FONTS AND SPANS
    // *********************************************************************

    public static Typeface getRobotoLight(Context context) {
        // The first caller's context is used to load the asset; later calls ignore their context.
        if (sRobotoLight == null) {
            sRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }
        return sRobotoLight;
    }

    public static Typeface getRobotoRegular(Context context) {
        if (sRobotoRegular == null) {
            sRobotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        return sRobotoRegular;
    }

    public static Typeface getRobotoMedium(Context context) {
        if (sRobotoMedium == null) {
            sRobotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return sRobotoMedium;
    }

    public static Spannable getSpannableIconString(String hexIcon, String text, Context context) {
        return getSpannableIconString(hexIcon, text, context, null);
    }

    /**
     * The glyph with the given hex code in FontAwesome, followed by text in the given Roboto font
     * (the view's own font when font is null).
     */
    public static Spannable getSpannableIconString(String hexIcon, String text, Context context, Font font) {
        // The hex code is parsed and cast to one char, so it must be valid hex no larger than
        // FFFF, or Integer.parseInt throws. For hexIcon "2a" and text " Ok" the string is '*'
        // followed by " Ok".
        SpannableString spannable = new SpannableString((char) Integer.parseInt(hexIcon, 16) + text);
        // IconSpan covers only the first character, the glyph.
        spannable.setSpan(new IconSpan(context), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Empty text leaves nothing after the glyph, so no typeface span is added in that case.
        if (font != null && spannable.length() > 1) {
            spannable.setSpan(new TypefaceSpan(context, font), 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    // *********************************************************************
    // SCREEN AND KEYBOARD
    // *********************************************************************

    public static int getPixelsFromDp(int dp) {
        // Uses the system display density rather than any context's. At density 1.5, 15 dp is 22.5
        // pixels and Math.round gives 23.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the width in pixels of the default display in its current orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void dismissKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still supplies the window's token, so the keyboard
        // can be hidden anyway.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void requestFocusAndShowKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request, and the system may decline to show the keyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    // *********************************************************************
    // STARTING SCREENS
    // *********************************************************************

    public static void StartActivityWithSlideUpAnimation(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // The new screen slides up while the current one stays still.
        activity.overridePendingTransition(R.anim.activity_transition_slideup, R.anim.activity_transition_donothing);
    }

    public static void StartLoginActivity(Activity activity, int siteId, String facebookAppId) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("SiteId", siteId);
        intent.putExtra("FacebookAppId", facebookAppId);
        activity.startActivity(intent);
    }

    public static void StartUserVipActivity(Activity activity, int userId, int siteId) {
        startItemActivity(activity, UserVipActivity.class, userId, siteId);
    }

    /**
     * Opens the VIP screen of a stream or search item. Banners (5), click cards (9) and unknown
     * types open nothing.
     */
    public static void StartVipActivityOfPresentationType(Activity activity, StreamPresentationType type, int itemId, int siteId) {
        Class<?> target;
        // Each case maps a presentation type to its VIP screen. For example, type 7 opens
        // UserVipActivity with itemId as the user id, the same as StartUserVipActivity.
        switch (type.type) {
            case 0: target = GalleryVipActivity.class; break;
            case 1: target = ForumVipActivity.class; break;
            case 2: target = PhotoAlbumVipActivity.class; break;
            case 3: target = ClassifiedVipActivity.class; break;
            case 4: target = VideoVipActivity.class; break;
            case 6: target = StatusUpdateVipActivity.class; break;
            case 7: target = UserVipActivity.class; break;
            case 8: target = BlogVipActivity.class; break;
            default: return;
        }
        startItemActivity(activity, target, itemId, siteId);
    }

    public static void StartSendPrivateMessageActivity(Activity activity, User recipient, int siteId) {
        Intent intent = new Intent(activity, SendPrivateMessageActivity.class);
        intent.putExtra("SiteId", siteId);
        intent.putExtra("Recipient", recipient);
        activity.startActivity(intent);
    }

    /**
     * Same intent as VipImageFragment.goFullScreen; the result (the page shown last) comes back
     * with request code 2.
     */
    public static void StartImageViewFullscreen(Activity activity, ArrayList<Picture> pictures, int index, int siteId) {
        Intent intent = new Intent(activity, FullscreenImageActivity.class);
        intent.putParcelableArrayListExtra("Pictures", pictures);
        intent.putExtra("Index", index);
        intent.putExtra("SiteId", siteId);
        // Request code 2 is what the caller's onActivityResult sees, and the Index extra holds the
        // page shown last.
        activity.startActivityForResult(intent, 2);
        // No animation either way, matching FullscreenImageActivity's own finish.
        activity.overridePendingTransition(R.anim.activity_transition_donothing, R.anim.activity_transition_donothing);
    }

    /**
     * The selections are only passed when there are any, since the result screen tests hasExtra.
     */
    public static void StartSearchResultActivity(Activity activity, int siteId, String query, ObjectType objectType,
                                                 boolean showDrawer, ArrayList<FacetSelection> selections) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("SiteId", siteId);
        intent.putExtra("SearchQuery", query);
        // The object type travels as its int value.
        intent.putExtra("ObjectType", objectType.type);
        intent.putExtra("ShowDrawer", showDrawer);
        // Only null leaves the extra out; any list passed, even an empty one, is attached.
        if (selections != null) {
            intent.putParcelableArrayListExtra("FacetSelections", selections);
        }
        activity.startActivity(intent);
    }

    /**
     * Item id 0 creates a new item; any other id edits that item.
     */
    public static void StartAddPhotoAlbumActivity(Activity activity, int itemId, int siteId) {
        startItemActivity(activity, AddPhotoAlbumActivity.class, itemId, siteId);
    }

    public static void StartAddGalleryActivity(Activity activity, int itemId, int siteId) {
        startItemActivity(activity, AddGalleryActivity.class, itemId, siteId);
    }

    public static void StartAddVideoActivity(Activity activity, int itemId, int siteId) {
        startItemActivity(activity, AddVideoActivity.class, itemId, siteId);
    }

    public static void StartAddForumTopicActivity(Activity activity, int itemId, int siteId) {
        startItemActivity(activity, AddForumTopicActivity.class, itemId, siteId);
    }

    public static void StartAddClassifiedActivity(Activity activity, int itemId, int siteId, boolean extendAction) {
        Intent intent = new Intent(activity, AddClassifiedActivity.class);
        intent.putExtra("ItemId", itemId);
        intent.putExtra("SiteId", siteId);
        // ExtendAction is carried as its own boolean extra beside ItemId and SiteId.
        intent.putExtra("ExtendAction", extendAction);
        activity.startActivity(intent);
    }

    private static void startItemActivity(Activity activity, Class<?> target, int itemId, int siteId) {
        // Every item screen reads its item and site from the ItemId and SiteId extras set here.
        Intent intent = new Intent(activity, target);
        intent.putExtra("ItemId", itemId);
        intent.putExtra("SiteId", siteId);
        activity.startActivity(intent);
    }

    // *********************************************************************
    // ADD / EDIT FORMS
    // *********************************************************************

    public static PictureDataField findPictureDataField(List<DataField> dataFields) {
        // Returns the first picture field in list order, or null when there is none.
        for (DataField dataField : dataFields) {
            if (dataField instanceof PictureDataField) {
                return (PictureDataField) dataField;
            }
        }
        return null;
    }

    public static VideoDataField findVideoDataField(List<DataField> dataFields) {
        // Returns the first video field in list order, or null when there is none.
        for (DataField dataField : dataFields) {
            if (dataField instanceof VideoDataField) {
                return (VideoDataField) dataField;
            }
        }
        return null;
    }

    /**
     * One form field per classified field. PresentationType: 2 dropdown of attributes, 5 date,
     * 6 group, 7 month; any other presentation goes by DataType: 2 whole number, 3 yes/no, else
     * text. All get tag 0, which AddClassifiedActivity.onDataFieldEdited leaves to its attribute
     * handling. A dropdown whose attributes depend on another field's value (that field's
     * DependantId) gets that field as parentClassifiedField.
     */
    public static List<DataField> getDataFieldsForClassifiedFields(List<ClassifiedField> classifiedFields, int siteId) {
        List<DataField> dataFields = new ArrayList<DataField>();
        for (ClassifiedField field : classifiedFields) {
            DataField dataField;
            // The presentation type decides first and the data type only breaks ties in the
            // default case. For example, presentation 3 with data type 2 gives a number field,
            // while presentation 5 or 7 gives a date field whatever the data type.
            switch (field.fieldDefinition.presentationType.type) {
                case 2:
                    ClassifiedAttributeDataField attributeDataField = new ClassifiedAttributeDataField(0, siteId, field);
                    // The parent is the first field in the list whose dependantId equals this
                    // field's id. A dependantId of 0 or less never matches. For example, if
                    // dropdown 10 is in the list and field B has dependantId 10, B becomes
                    // dropdown 10's parentClassifiedField.
                    for (ClassifiedField parent : classifiedFields) {
                        if (parent.fieldDefinition.dependantId > 0 && parent.fieldDefinition.dependantId == field.fieldDefinition.id) {
                            attributeDataField.parentClassifiedField = parent;
                            break;
                        }
                    }
                    dataField = attributeDataField;
                    break;
                case 5:
                case 7:
                    dataField = new ClassifiedDateDataField(0, siteId, field);
                    break;
                case 6:
                    dataField = new ClassifiedGroupDataField(0, siteId, field);
                    break;
                default:
                    switch (field.fieldDefinition.dataType.type) {
                        case 2:
                            dataField = new ClassifiedFieldNumberDataField(0, siteId, field);
                            break;
                        case 3:
                            dataField = new ClassifiedBooleanDatafield(0, siteId, field);
                            break;
                        default:
                            dataField = new ClassifiedFieldStringDataField(0, siteId, field);
                            break;
                    }
                    break;
            }
            // One data field per classified field, in the same order as the input.
            dataFields.add(dataField);
        }
        return dataFields;
    }

    // *********************************************************************
    // PICTURES AND FILES
    // *********************************************************************

    /**
     * The picture source picker: tag 1 picks from the photo library, tag 2 takes a photo.
     */
    public static SingleSelectDialog newPictureSourceDialog(Resources resources, SingleSelectDialog.SingleSelectDialogListener listener, boolean selectMultiple) {
        ArrayList<SingleSelectItem> items = new ArrayList<SingleSelectItem>();
        // Only the first item's label changes with selectMultiple; the tags stay 1 and 2.
        items.add(new SingleSelectItem<Object>(selectMultiple ? "V\u00e6lg billeder" : "V\u00e6lg billede", 0, 1, null));
        items.add(new SingleSelectItem<Object>("Tag billede", 0, 2, null));
        SingleSelectDialog dialog = new SingleSelectDialog();
        dialog.selectItems = items;
        dialog.listener = listener;
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /**
     * Shows a downscaled copy of the image on the button, about the button's size.
     */
    public static void setImageThumbnailFromContentUri(Uri uri, Activity activity, ImageButton button) throws IOException {
        ContentResolver contentResolver = activity.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the image's size into outWidth and outHeight, without
        // loading any pixels.
        options.inJustDecodeBounds = true;
        InputStream in = contentResolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        // Before layout both dimensions are 0, so a 48 dp fallback is used.
        int size = Math.max(button.getWidth(), button.getHeight());
        if (size <= 0) {
            size = getPixelsFromDp(48);
        }
        int sampleSize = 1;
        // Doubles the sample size while both halved sides still reach size, so the smaller side
        // stays at least size. For 4000x3000 and size 200 the steps are 2, 4 and 8; at 16 the
        // height would be 187, so 8 is used and the copy is about 500x375.
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = contentResolver.openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        button.setImageBitmap(bitmap);
    }

    /**
     * An empty file in the app's pictures folder for the camera to write to, shared through the
     * app's FileProvider.
     */
    public static Uri createImageFileForCapture() throws IOException {
        Context context = BeldelinApplication.instance;
        // The app's own pictures folder on external storage; it is null when that storage is not
        // available, so the app's internal files folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // An existing folder is kept. Otherwise it is created, and a failure to create it ends the
        // capture with an IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile inserts a unique part between prefix and suffix, so two captures in the
        // same second still get different files. Locale.US keeps the timestamp digits in ASCII.
        File file = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
        // FileProvider resolves this authority against the provider declared for the app; the file
        // must lie in one of its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, "dk.beldelin.app.fileprovider", file);
    }

    /**
     * Size in bytes, or -1 when it is not known.
     */
    public static long getFileSize(Uri uri, ContentResolver contentResolver) {
        // A file: URI is measured on disk, where a missing file gives 0. Every other URI is
        // queried for OpenableColumns.SIZE, and a null cursor, no row or a null size gives -1.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    // *********************************************************************
    // NOTIFICATIONS
    // *********************************************************************

    /**
     * Rebuilds (or cancels) the site's event notification on a worker thread, as
     * PrivateMessageNotification.update does for private messages.
     */
    public static void updateNewCommentNotification(Context context, int siteId, boolean makeNoise) {
        // Each call starts a new thread that runs the update once.
        new Thread(new NewCommentNotificationUpdate(siteId, context, makeNoise)).start();
    }

    /**
     * The event notification's tag; private messages use "PrivateMessage" + siteId.
     */
    public static String getNewCommentNotificationTag(int siteId) {
        // For site 12 the tag is "Notifications12".
        return "Notifications" + siteId;
    }

    // *********************************************************************
    // AD SDK LOGGING
    // *********************************************************************

    public static void zzc(String message, Throwable t) {
        // Logs at error level under the tag "Ads", with the throwable's stack trace.
        Log.e("Ads", message, t);
    }

    public static void zzd(String message, Throwable t) {
        // Logs at warning level under the tag "Ads", with the throwable's stack trace.
        Log.w("Ads", message, t);
    }

    public static void zzen(String message) {
        // Logs at debug level under the tag "Ads".
        Log.d("Ads", message);
    }
}
