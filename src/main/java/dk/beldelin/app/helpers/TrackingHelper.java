/*
 * Sends analytics to the FirebaseAnalytics instance held by the application. Screen views name the
 * current screen, and events use the category as the event name with action and label as
 * parameters.
 */
package dk.beldelin.app.helpers;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import dk.beldelin.app.application.BeldelinApplication;

public class TrackingHelper
{
    public static void trackScreenView(BeldelinApplication application, Activity activity, String screenName)
    {
        // With a null screen class override, Firebase records the activity's own class name as the
        // screen class.
        application.mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    public static void trackEvent(BeldelinApplication application, String category, String action, String label)
    {
        FirebaseAnalytics firebaseAnalytics = application.mFirebaseAnalytics;

        Bundle bundle = new Bundle();

        // A null action or label is still put into the bundle under its key.
        bundle.putString("action", action);
        bundle.putString("label", label);

        firebaseAnalytics.logEvent(category, bundle);
    }
}
