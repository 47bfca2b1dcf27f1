/*
 * Reuses the PreferencesFragment list and click wiring but supplies its own items: two buttons for
 * the remote e-mail and push notification settings, and two local on/off preferences for vibration
 * and sound. Because the base onCreateView calls getAdapter and registers this fragment as the
 * click listener, these overrides decide what is shown and what a tap does. Tapping a button
 * replaces the current fragment with a RemotePreferencesFragment for that delivery type and adds
 * it to the back stack.
 */
package dk.beldelin.app.fragments.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.PreferenceAdapter;
import dk.beldelin.app.fragments.SiteSpecificFragment;
import dk.beldelin.app.model.local.ui.preferences.BooleanPreference;
import dk.beldelin.app.model.local.ui.preferences.NotificationDeliveryType;
import dk.beldelin.app.model.local.ui.preferences.Preference;
import dk.beldelin.app.model.local.ui.preferences.PreferenceCategory;
import dk.beldelin.app.model.local.ui.preferences.PreferenceType;

import java.util.ArrayList;

public class NotificationsOverviewFragment extends PreferencesFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = NotificationsOverviewFragment.class.getSimpleName();


    @Override
    public PreferenceAdapter getAdapter() {


        PreferenceType buttonType = PreferenceType.Button;
        ArrayList<Preference> prefList = new ArrayList<Preference>();
        // The empty-titled category groups the two delivery-type buttons; local settings form a
        // second category.
        PreferenceCategory deliveryTypes = new PreferenceCategory(0, "");
        PreferenceCategory localSettings = new PreferenceCategory(1, "Lokale indstillinger");

        // The last arguments, 1 and 2, are the tags that onItemClick switches on.
        prefList.add(new Preference("E-mail, notifikationer", deliveryTypes, buttonType, 1));
        prefList.add(new Preference("Mobil-push, notifikationer", deliveryTypes, buttonType, 2));
        // The two local preferences carry tag 0, which onItemClick does not handle, so taps on
        // them start no navigation here.
        prefList.add(new BooleanPreference(getStringSafe(R.string.pref_vibrate), localSettings, 0, getStringSafe(R.string.key_pref_vibrate_on_notification), true));
        prefList.add(new BooleanPreference(getStringSafe(R.string.pref_sound), localSettings, 0, getStringSafe(R.string.key_pref_sound_on_notification), true));


        return new PreferenceAdapter(prefList, getActivity().getLayoutInflater());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used as an index into the adapter's item list.
        Preference pref = mAdapter.mDataItems.get(position);
        switch(pref.tag)
        {

            // The delivery type is passed by enum name, and RemotePreferencesFragment turns it
            // back with valueOf in its onCreate.
            case 1: {
                Fragment emailFragment = new RemotePreferencesFragment();
                Bundle emailArgs = SiteSpecificFragment.createArgs(mSiteId);
                emailArgs.putString("NotificationDeliveryType", NotificationDeliveryType.Email.name());
                emailFragment.setArguments(emailArgs);
                // Adding to the back stack lets the user return to this overview with Back.
                getFragmentManager().beginTransaction().replace(R.id.container, emailFragment).addToBackStack("Remote").commit();
                break;
            }
            case 2: {
                Fragment pushFragment = new RemotePreferencesFragment();
                Bundle pushArgs = SiteSpecificFragment.createArgs(mSiteId);
                pushArgs.putString("NotificationDeliveryType", NotificationDeliveryType.Push.name());
                pushFragment.setArguments(pushArgs);
                getFragmentManager().beginTransaction().replace(R.id.container, pushFragment).addToBackStack("Remote").commit();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getTitle() {
        return  "Notifikationer og e-mails";
    }
}
