/*
 * Holds one shared helper, created on first getInstance, that carries a PublishSubject for granted
 * permission codes and checks whether a set of permissions is all granted.
 */
package dk.beldelin.app.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.subjects.PublishSubject;

public class PermissionsHelper
{
    public static PermissionsHelper instance;
    public PublishSubject<Integer> grantedPermissions;

    public PermissionsHelper()
    {
        // A PublishSubject delivers only to observers subscribed when a value is emitted, so
        // earlier grants are not replayed.
        grantedPermissions = PublishSubject.create();
    }

    // Synchronized method to control simultaneous access
    public static synchronized PermissionsHelper getInstance()
    {
        if (instance == null)
        {
            instance = new PermissionsHelper();
        }

        return instance;
    }

    public boolean hasPermissions(Context context, String[] permissions)
    {
        // The check stops at the first permission not granted. An empty array returns true.
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }

        return true;
    }
}
