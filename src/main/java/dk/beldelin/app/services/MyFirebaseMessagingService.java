/*
 * Handles Firebase Cloud Messaging for the app. onMessageReceived first refreshes notification
 * counts, then skips messages whose "from" is "google.com/iid". A message with "textAlert" becomes
 * an event alert, posted only if the site has an active event. Any other message is built into a
 * notification record and, by type, stored with the site's received notifications or its private
 * messages before that site's system notification is rebuilt. onNewToken saves the new token in
 * shared preferences.
 */
package dk.beldelin.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.EventActivity;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.notifications.PrivateMessageNotification;

import java.util.Map;
import java.util.logging.Logger;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	public static Logger LOGGER = Logger.getLogger(MyFirebaseMessagingService.class.getName());


	@Override public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Map<String, String> data = remoteMessage.getData();

		// Opdater notifications
		NotificationController.getInstance().updateNotificationCounts();

		if(data != null)
		{
			String from = data.get("from");
			if(from != null && from.equals("google.com/iid"))
			{
				return;
			}

			if(data.containsKey("textAlert"))
			{
				String textAlert = data.get("textAlert");
				// Integer.valueOf throws NumberFormatException if "siteId" is missing or not a
				// number, and that escapes this method.
				int siteId = Integer.valueOf(data.get("siteId"));
				Context context = getApplicationContext();

				SiteSetting siteSetting = SiteSettingsDataController.getInstance().getSiteSetting(siteId);

				// With no site setting, or no active event, the alert is dropped without notice.
				if(siteSetting != null && siteSetting.siteHasActiveEvent)
				{
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
						.setDefaults(Notification.DEFAULT_ALL)
						.setSmallIcon(R.drawable.notification_icon)
						.setContentTitle(siteSetting.siteEventName)
						.setContentText(textAlert)
						.setTicker(textAlert)
						.setPriority(NotificationCompat.PRIORITY_HIGH);

					Intent intent = new Intent(context, EventActivity.class);
					intent.putExtra("SiteId", siteId);
					intent.putExtra("Alert", textAlert);
					// Every alert uses request code 0 and the same EventActivity intent, so
					// FLAG_UPDATE_CURRENT makes them share one PendingIntent whose "Alert" extra
					// is replaced by the newest text.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					builder.setContentIntent(pendingIntent);

					Notification notification =
						builder.setStyle(new NotificationCompat.BigTextStyle().bigText(textAlert))
						.setAutoCancel(true)
						.build();
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// The time-based tag gives each alert its own notification, so a new alert
					// does not replace an earlier one.
					notificationManager.notify("EventText" + System.currentTimeMillis(), 0, notification);
				}
			}
			else
			{
				// The full class name avoids a clash with the imported android.app.Notification.
				// Each parseInt or parseLong throws if its key is missing, so a message without
				// all these fields fails here.
				dk.beldelin.app.model.dto.notifications.Notification notification = new dk.beldelin.app.model.dto.notifications.Notification(
					Integer.parseInt(data.get("Id")), Integer.parseInt(data.get("SiteId")),
					Boolean.parseBoolean(data.get("IsViewed")), data.get("SenderNickname"), Long.parseLong(data.get("TimeStamp")),
					data.get("PictureUrl"), Integer.parseInt(data.get("Type")), data.get("Title"),
					Integer.parseInt(data.get("ItemId")), data.get("TypeDescription"), data.get("Text"),
					Integer.parseInt(data.get("SenderId")), 0);

				// Type codes not listed fall through to default and are neither stored nor shown.
				switch(notification.type)
				{
					case 2:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 20:
					case 30:
					case 35:
					case 40:
					case 41:
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
					case 58:
					case 64:
					case 73:
					case 74:
					case 75:
					case 76:
					case 78:
					case 79:
					case 80:
					case 81:
					case 82:
						// The entry for the same itemId is removed before this one is appended, so
						// a repeated item moves to the end of the list; the summary then takes its
						// description from that last entry.
						NotificationController.getInstance().removeRecievedNotification(notification.itemId, notification.siteId);
						NotificationController.getInstance().getReceivedNotifications(notification.siteId).add(notification);

						// Passes true, so this update may make a sound.
						Helper.updateNewCommentNotification(getApplicationContext(), notification.siteId, true);
						break;
					case 0:
						// Privatbesked
						NotificationController.getInstance().removeRecievedPrivateMessage(notification.itemId, notification.siteId);
						NotificationController.getInstance().getReceivedPrivateMessages(notification.siteId).add(notification);

						// Rebuilds the private message notification on a separate thread, with
						// sound allowed.
						PrivateMessageNotification.update(getApplicationContext(), notification.siteId, true);
						break;
					default:
						return;
				}
			}
		}
	}

	@Override public void onNewToken(String newToken)
	{
		// Logs the token in full.
		LOGGER.info("NewToken: " + newToken);

		SharedPreferences.Editor editor = PersistentDataController.getInstance().mPreferences.edit();
		// Stores the token under "gcm_registration_id"; apply writes it in the background without
		// waiting.
		editor.putString("gcm_registration_id", newToken);
		editor.apply();
	}
}
