package com.google.android.gms.ads.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import dk.beldelin.app.R;

/**
 * The app's notification builder. Each tag has one notification (id 0), which a later call replaces.
 */
public final class zzas {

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
        if (makeNoise) {
            builder.setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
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
