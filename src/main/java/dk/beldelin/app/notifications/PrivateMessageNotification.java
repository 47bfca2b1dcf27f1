/*
 * Shows, or removes, one site's private message notification. It follows the same steps as the new
 * comment update, but in a few ways it differs. update does the work on a new thread of its own.
 * The tag comes from getTag. Summary lines show typeDescription rather than title. A single
 * message is expanded with BigTextStyle.
 */
package dk.beldelin.app.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import dk.beldelin.app.activities.MainActivity;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.helpers.IntentHelper;
import dk.beldelin.app.helpers.NotificationHelper;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.notifications.Notification;

import java.util.List;

public class PrivateMessageNotification
{
	/**
	 * Gives each site its own tag, so sites never replace each other's notification: siteId 7
	 * gives "PrivateMessage7".
	 */
	public static String getTag(int siteId)
	{
		return "PrivateMessage" + siteId;
	}

	/**
	 * Returns at once; each call starts a new thread that reads the list when it runs, so the
	 * notification reflects the list at that moment.
	 */
	public static void update(final Context context, final int siteId, final boolean makeNoise)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<Notification> privateMessageList = NotificationController.getInstance().getReceivedPrivateMessages(siteId);

				// An empty list cancels this site's notification, using the same tag as
				// NotificationHelper.notify below.
				if(privateMessageList.size() == 0)
				{
					((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getTag(siteId), 0);
				}
				else if(privateMessageList.size() > 1)
				{
					// Both description arguments use the last message in the list.
					String typeDescription = privateMessageList.get(privateMessageList.size() - 1).typeDescription;
					// With 2 messages this reads "Du har 2 nye privatbeskeder".
					String text = "Du har " + privateMessageList.size() + " nye privatbeskeder";

					SiteSetting siteSetting = SiteSettingsDataController.getInstance().getSiteSetting(siteId);
					// Fallback when the site has no setting.
					String summaryText = "Du har modtaget nye privatbeskeder";
					if(siteSetting != null)
					{
						summaryText = "Privatbeskeder på " + siteSetting.siteNameClean;
					}

					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("SiteId", siteId);
					intent.putExtra("PrivateMessages", true);
					// The extra "PrivateMessages" tells MainActivity which view to open.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					inboxStyle.setBigContentTitle(summaryText);
					for(Notification notification : privateMessageList)
					{
						// Each inbox line shows the message's typeDescription, not its title.
						inboxStyle.addLine(notification.typeDescription);
					}

					NotificationHelper.notify(context, typeDescription, typeDescription, summaryText, text, inboxStyle, intent, null, makeNoise, getTag(siteId), privateMessageList.size());
				}
				else
				{
					Notification notification = privateMessageList.get(0);

					String typeDescription = notification.typeDescription;
					String title = notification.title;
					String text = notification.text;

					// On any failure the picture stays null and the notification is posted without
					// it.
					Bitmap pictureBitmap = null;
					try
					{
						RequestCreator requestCreator = Picasso.with(context).load(notification.pictureUrl);
						requestCreator.resizeDimen(android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height);
						pictureBitmap = requestCreator.get();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

					Intent intent = IntentHelper.getVipIntentFromNotificationType(context, notification);

					// When expanded, the notification shows the full text, with the title as
					// heading and typeDescription as summary.
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
						.bigText(text)
						.setBigContentTitle(title)
						.setSummaryText(typeDescription);

					NotificationHelper.notify(context, typeDescription, typeDescription, title, text, bigTextStyle, intent, pictureBitmap, makeNoise, getTag(siteId), 1);
				}
			}
		});

		thread.start();
	}
}
