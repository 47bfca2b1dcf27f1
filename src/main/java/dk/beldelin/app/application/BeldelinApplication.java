/*
 * Sets up app-wide state when the process starts. It stores the singleton reference, prepares the
 * persistence and site-settings controllers, loads cached site settings and gets the analytics
 * instance. On Android 8.0 and later it also registers the notification channel.
 */
package dk.beldelin.app.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.controllers.SiteSettingsDataController;

/**
 * Contains application state, and can be accessed anywhere via BeldelinApplication.instance
 *
 */

public class BeldelinApplication extends Application {

    public static BeldelinApplication instance = null;



    @Override
    public void onCreate() {

        // Must be set before the controller calls below, because tryLoadSettings takes its context
        // from this field.
        instance = this;

        PersistentDataController.getInstance().init(this);
        SiteSettingsDataController.getInstance().init(this);
        SiteSettingsDataController.getInstance().tryLoadSettings();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        super.onCreate();

        // Notification channels exist only from API 26, so the channel with id default is
        // registered only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel defaultChannel = new NotificationChannel(
                    "default",
                    this.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(defaultChannel);

        }
    }
    public FirebaseAnalytics mFirebaseAnalytics;

}
