/*
 * Shows the account settings menu for one site as a sectioned list: a VIP subscription entry when
 * the site offers VIP, a notifications entry and a support entry. onCreateView builds the list
 * from getAdapter, which subclasses override, and registers this fragment as the click listener,
 * so onItemClick interprets taps by each item's tag. Tag 1 opens VipSubscriptionActivity for the
 * site, tag 2 pushes NotificationsOverviewFragment onto the back stack, and tag 3 opens the site's
 * FAQ page in a browser. On each resume it sets the activity title and reports a screen view.
 */
package dk.beldelin.app.fragments.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.myaccount.VipSubscriptionActivity;
import dk.beldelin.app.adapters.PreferenceAdapter;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.fragments.SiteSpecificFragment;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.model.local.ui.preferences.Preference;
import dk.beldelin.app.model.local.ui.preferences.PreferenceCategory;
import dk.beldelin.app.model.local.ui.preferences.PreferenceType;
import dk.beldelin.app.views.SectionedListView;

import java.util.ArrayList;

public class PreferencesFragment extends SiteSpecificFragment implements AdapterView.OnItemClickListener{

    public static final String TAG = PreferencesFragment.class.getSimpleName();

    public SectionedListView mListView;
    public PreferenceAdapter mAdapter;


    /**
     * Subclasses override this to supply their own items; tags 1 to 3 here must match the cases in
     * onItemClick.
     */
    public PreferenceAdapter getAdapter() {

        PreferenceType buttonType = PreferenceType.Button;
        ArrayList<Preference> prefList = new ArrayList<Preference>();
        PreferenceCategory profile = new PreferenceCategory(0, getStringSafe(R.string.pref_myaccount_settings));
        PreferenceCategory about = new PreferenceCategory(2, getStringSafe(R.string.pref_about_settings));

        // The VIP entry appears only for sites that have VIP, so tags in the list are not always
        // consecutive.
        if(getSiteSetting().siteHasVip)
            prefList.add(new Preference(getStringSafe(R.string.pref_vipsubscription), profile, buttonType, 1));
        prefList.add(new Preference(getStringSafe(R.string.pref_notifications), profile, buttonType, 2));

        prefList.add(new Preference(getStringSafe(R.string.pref_support), about, buttonType, 3));


        return new PreferenceAdapter(prefList, getActivity().getLayoutInflater());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public String getTitle() {
        return getStringSafe(R.string.title_activity_preferences);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_preferences, null);
        mListView = (SectionedListView)v.findViewById(R.id.listView);
        // getAdapter is resolved at runtime, so a subclass's override takes effect here without a
        // separate onCreateView.
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Preference pref = mAdapter.mDataItems.get(position);
        switch(pref.tag)
        {
            case 1:
                Activity activity = getActivity();
                // The site id travels as the "SiteId" extra so the VIP screen knows which site it
                // belongs to.
                activity.startActivity(new Intent(activity, VipSubscriptionActivity.class).putExtra("SiteId", mSiteId));
                break;
            case 2:
                Fragment fragment = new NotificationsOverviewFragment();
                fragment.setArguments(SiteSpecificFragment.createArgs(mSiteId));
                // Replaces this fragment in the container and adds it to the back stack, so Back
                // returns to this list.
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("Overview").commit();
                break;
            case 3:
                String faqUrl = String.format("http://%s/faq", getSiteSetting().siteAddress);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(faqUrl));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // The title is set on every resume so that it is restored after returning from a fragment
        // that changed it.
        getActivity().setTitle(getTitle());
        String title = getTitle();
        FragmentActivity activity = getActivity();
        getSiteSetting();
        TrackingHelper.trackScreenView(BeldelinApplication.instance, activity, title);
    }

}
