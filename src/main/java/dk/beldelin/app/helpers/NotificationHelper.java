package dk.beldelin.app.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import dk.beldelin.app.R;

/**
 * The app's notification builder. Each tag has one notification (id 0), which a later call replaces.
 */
public final class NotificationHelper {

    public static void notify(Context ctx, String ticker, String subText, String title, String text,
                              NotificationCompat.Style style, Intent intent, Bitmap largeIcon,
                              boolean makeNoise, String tag, int number) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "default")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setSubText(subText)
                .setStyle(style)
                .setLargeIcon(largeIcon)
                .setNumber(number)
                .setAutoCancel(true);

        // Only a push makes noise; a refresh after a removal updates the notification silently.
        // Vibration and sound follow the local settings (NotificationsOverviewFragment, both on by
        // default); from Android 8 a channel decides them, so a push goes to the channel for its settings.
        if (makeNoise) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            boolean vibrate = prefs.getBoolean(ctx.getString(R.string.key_pref_vibrate_on_notification), true);
            boolean sound = prefs.getBoolean(ctx.getString(R.string.key_pref_sound_on_notification), true);
            builder.setDefaults(Notification.DEFAULT_LIGHTS | (vibrate ? Notification.DEFAULT_VIBRATE : 0) | (sound ? Notification.DEFAULT_SOUND : 0))
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "push" + (vibrate ? "-vibrate" : "") + (sound ? "-sound" : "");
                NotificationChannel channel = new NotificationChannel(channelId, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(vibrate);
                if (!sound)
                    channel.setSound(null, null);
                ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                builder.setChannelId(channelId);
            }
        } else {
            builder.setOnlyAlertOnce(true);
        }

        // A request code per tag, so the notifications of different tags keep their own intents.
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(ctx, tag.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(tag, 0, builder.build());
    }
}
