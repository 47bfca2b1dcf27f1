/*
 * Builds the intents the app fires: a camera capture that writes to a prepared file Uri, a gallery
 * image picker, and the VIP screen intent for a notification. The notification method maps numeric
 * type codes to one activity each and adds the site id, item id and a from-notification flag.
 * Unknown codes and capture setup failures give null, which callers must handle.
 */
package dk.beldelin.app.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import dk.beldelin.app.activities.vip.BlogVipActivity;
import dk.beldelin.app.activities.vip.ClassifiedVipActivity;
import dk.beldelin.app.activities.vip.ForumVipActivity;
import dk.beldelin.app.activities.vip.GalleryVipActivity;
import dk.beldelin.app.activities.vip.PhotoAlbumVipActivity;
import dk.beldelin.app.activities.vip.PrivateMessageVipActivity;
import dk.beldelin.app.activities.vip.StatusUpdateVipActivity;
import dk.beldelin.app.activities.vip.UserVipActivity;
import dk.beldelin.app.activities.vip.VideoVipActivity;
import dk.beldelin.app.model.dto.notifications.Notification;
import dk.beldelin.app.model.local.ui.CaptureImage;

import java.io.IOException;

public class IntentHelper
{
	/**
	 * Returns null when no camera app can handle the intent, or when creating the target file
	 * throws IOException.
	 */
	public static CaptureImage getCaptureImage(Context caller)
	{
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the cameraIntent
		if (cameraIntent.resolveActivity(caller.getPackageManager()) != null)
		{
			Uri sourceUri = null;
			try
			{
				// The file Uri is created before the intent starts, so the camera app writes into
				// it rather than returning a thumbnail.
				sourceUri = Helper.createImageFileForCapture();

				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);
				// Gives the camera app read and write access to sourceUri, where it stores the
				// picture. The returned CaptureImage keeps the same Uri so the caller can find it.
				cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				return new CaptureImage(cameraIntent, sourceUri);
			}
			catch (IOException ex)
			{
				//TODO: Log
				ex.getMessage();
			}
		}

		return null;
	}

	public static Intent getPickImageIntent(boolean selectMultiple)
	{
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		if (selectMultiple)
		{
			// Without this extra, the picker allows a single selection.
			galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}

		// EXTRA_LOCAL_ONLY limits the picker to content already on the device.
		galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		galleryIntent.setType("image/*");

		return galleryIntent;
	}

	public static Intent getVipIntentFromNotificationType(Context caller, Notification notification)
	{
		Intent intentToSend = null;
		// Each group of type codes opens one activity. A code not listed returns null before any
		// extras are added.
		switch (notification.type)
		{
			// Messages
			case 0:
				intentToSend = new Intent(caller, PrivateMessageVipActivity.class);
				break;
			// User
			case 2:
			case 58:
			case 59:
			case 64:
				intentToSend = new Intent(caller, UserVipActivity.class);
				break;
			// Forum
			case 4:
			case 20:
			case 51:
			case 52:
			case 55:
			case 78:
				intentToSend = new Intent(caller, ForumVipActivity.class);
				break;
			// Status Update
			case 40:
			case 41:
			case 53:
				intentToSend = new Intent(caller, StatusUpdateVipActivity.class);
				break;
			// Video
			case 30:
			case 35:
			case 54:
			case 75:
			case 82:
				intentToSend = new Intent(caller, VideoVipActivity.class);
				break;
			// Gallery
			case 5:
			case 8:
			case 61:
			case 62:
			case 63:
			case 71:
			case 73:
			case 79:
				intentToSend = new Intent(caller, GalleryVipActivity.class);
				break;
			// Classified
			case 6:
			case 9:
			case 76:
			case 80:
				intentToSend = new Intent(caller, ClassifiedVipActivity.class);
				break;
			// Photo Album
			case 7:
			case 10:
			case 72:
			case 74:
			case 81:
				intentToSend = new Intent(caller, PhotoAlbumVipActivity.class);
				break;
			// Blogs
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
				intentToSend = new Intent(caller, BlogVipActivity.class);
				break;
			default:
				return null;
		}

		// Store in intent the SiteId
		intentToSend.putExtra("SiteId", notification.siteId);

		int itemId;

		// Types 52, 88, 73, 74, 75 and 76 use parentItemId, and all other types use itemId. For
		// example, type 52 opens ForumVipActivity with the parent item, while type 4 opens the
		// same activity with the item itself.
		if (notification.type == 52 || notification.type == 88)
		{
			itemId = notification.parentItemId;
		}
		else
		{
			switch (notification.type)
			{
				case 75:
				case 76:
				case 73:
				case 74:
					itemId = notification.parentItemId;
					break;
				default:
					itemId = notification.itemId;
					break;
			}
		}

		// Store in intent the ItemId

		intentToSend.putExtra("ItemId", itemId);
		intentToSend.putExtra("FromNotification", true);

		return intentToSend;
	}
}
