/*
 * Rebuilds or removes one site's system notification for received notifications, using the list
 * that NotificationController holds for that site. An empty list cancels it. Several entries give
 * an inbox-style summary that opens MainActivity. A single entry gives a plain notification with
 * the sender's picture. run loads the picture synchronously through Picasso's get, so it belongs
 * on a background thread.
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
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.IntentHelper;
import dk.beldelin.app.helpers.NotificationHelper;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.notifications.Notification;

import java.util.List;

public class NewCommentNotificationUpdate implements Runnable
{
	public final int siteId;
	public final Context context;
	public final boolean makeNoise;

	public NewCommentNotificationUpdate(int siteId, Context context, boolean makeNoise)
	{
		this.siteId = siteId;
		this.context = context;
		this.makeNoise = makeNoise;
	}
	@Override
	public void run()
	{
		List<Notification> notifications = NotificationController.getInstance().getReceivedNotifications(siteId);

		// An empty list removes the notification. The cancel tag must match the tag passed to
		// NotificationHelper.notify below.
		if(notifications.size() == 0)
		{
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Helper.getNewCommentNotificationTag(siteId), 0);
		}
		else if(notifications.size() > 1)
		{
			// Both description arguments come from the last entry in the list.
			String typeDescription = notifications.get(notifications.size() - 1).typeDescription;
			SiteSetting siteSetting = SiteSettingsDataController.getInstance().getSiteSetting(siteId);

			// Used when no site setting is found for siteId.
			String summaryText = "Du har nye hændelser";
			if(siteSetting != null)
			{
				summaryText = "Hændelser på " + siteSetting.siteNameClean;
			}

			// With 3 entries this gives "Du har 3 nye hændelser".
			String text = "Du har " + notifications.size() + " nye hændelser";

			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("SiteId", siteId);
			intent.putExtra("Notifications", true);
			// Marks the intent for MainActivity to open with the notifications view for this site.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.setBigContentTitle(summaryText);
			// Adds one line per entry, in list order, showing its title.
			for(Notification notification : notifications)
			{
				inboxStyle.addLine(notification.title);
			}
			// The list size is passed as the last argument, so the summary carries the current
			// total.
			NotificationHelper.notify(context, typeDescription, typeDescription, summaryText, text, inboxStyle, intent, null, makeNoise, Helper.getNewCommentNotificationTag(siteId), notifications.size());
		}
		else
		{
			Notification notification = notifications.get(0);

			String typeDescription = notification.typeDescription;
			String title = notification.title;
			String text = notification.text;

			// Stays null if loading fails for any reason, such as a bad URL or no network; the
			// notification is still posted, just without a picture.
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

			// The tap target depends on the notification, as chosen by IntentHelper.
			Intent intent = IntentHelper.getVipIntentFromNotificationType(context, notification);

			// No style is given here, unlike the single private message case, which adds a
			// BigTextStyle.
			NotificationHelper.notify(context, typeDescription, typeDescription, title, text, null, intent, pictureBitmap, makeNoise, Helper.getNewCommentNotificationTag(siteId), 1);
		}
	}
}
