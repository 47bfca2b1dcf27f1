/*
 * Shows a site's remote notification settings for one delivery type, e-mail or push, chosen by the
 * "NotificationDeliveryType" argument. The settings are fetched once and kept in a DataFragment
 * found by the tag "DataFragment", so a recreated view reuses them instead of fetching again.
 * While they load, a progress bar is shown; when they arrive, getAdapter turns them into on/off
 * items grouped as own content, others' content and, for e-mail only, service messages. Whenever
 * the fragment pauses with data present, the whole settings object is posted back to the server.
 */
package dk.beldelin.app.fragments.myaccount;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.PreferenceAdapter;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.fragments.DataFragment;
import dk.beldelin.app.fragments.SiteSpecificFragment;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.misc.Font;
import dk.beldelin.app.model.dto.myaccount.EmailSetting;
import dk.beldelin.app.model.dto.myaccount.NotificationSetting;
import dk.beldelin.app.model.dto.myaccount.NotificationSettings;
import dk.beldelin.app.model.local.ui.preferences.NotificationDeliveryType;
import dk.beldelin.app.model.local.ui.preferences.Preference;
import dk.beldelin.app.model.local.ui.preferences.PreferenceCategory;
import dk.beldelin.app.model.local.ui.preferences.RemoteBooleanPreference;
import dk.beldelin.app.model.local.ui.preferences.RemoteEmailBooleanPreference;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.settings.GetNotificationSettingsRequest;
import dk.beldelin.app.net.requests.settings.PostNotificationSettingsRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.SectionedListView;
import dk.beldelin.app.views.fontversions.RobotoTextView;

import java.util.ArrayList;

public class RemotePreferencesFragment extends SiteSpecificFragment implements BeldelinNetTaskDelegate {

    public static final String TAG = PreferencesFragment.class.getSimpleName();

    public SectionedListView mListView;
    /**
     * Looked up by its tag in onCreateView and created there if absent; its mData is null until
     * the fetch completes.
     */
    public DataFragment<NotificationSettings> mDataFragment;
    public NotificationDeliveryType mNotificationDeliveryType;
    public ProgressBar mProgressBar;


    /**
     * Requires mDataFragment.mData to be loaded and the fragment to be attached, since it reads
     * the settings and the activity's inflater.
     */
    public PreferenceAdapter getAdapter()
    {
        ArrayList<Preference> prefList = new ArrayList<Preference>();
        PreferenceCategory myContentSettings = new PreferenceCategory(0, "Mit indhold");
        PreferenceCategory othersContentSettings = new PreferenceCategory(1, "Andres indhold");
        PreferenceCategory serviceMessages = new PreferenceCategory(2, String.format("Servicebeskeder fra %s", getSiteSetting().siteNameClean));

        for(NotificationSetting setting : mDataFragment.mData.notificationSettings)
        {
            PreferenceCategory cat = myContentSettings;
            // Group value 0 places a setting under the user's own content; any other value places
            // it under others' content.
            if(setting.notificationGroup.value != 0)
                cat = othersContentSettings;
            prefList.add(new RemoteBooleanPreference(setting.description, cat, 0, setting, mNotificationDeliveryType));
        }

        // E-mail service message settings are listed only on the e-mail screen; the push screen
        // shows just the notification settings.
        if(mNotificationDeliveryType == NotificationDeliveryType.Email) {
            for (EmailSetting emailSetting : mDataFragment.mData.emailSettings)
                prefList.add(new RemoteEmailBooleanPreference(emailSetting.description, serviceMessages, 0, emailSetting));
        }

        return new PreferenceAdapter(prefList, getActivity().getLayoutInflater());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // valueOf throws if the argument is missing or is not an enum name, so callers must always
        // pass a NotificationDeliveryType name.
        this.mNotificationDeliveryType = NotificationDeliveryType.valueOf(args.getString("NotificationDeliveryType"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_preferences, null);
        mListView = (SectionedListView)v.findViewById(R.id.listView);
        mProgressBar = (ProgressBar)v.findViewById(R.id.progressBar);


        // The fetch request takes only the account and site, so one DataFragment's settings can
        // serve both the e-mail and the push screens.
        mDataFragment = (DataFragment<NotificationSettings>)getFragmentManager().findFragmentByTag("DataFragment");

        //We want a header on the list where we describe the settings.
        RobotoTextView headerView = new RobotoTextView(getActivity());
        switch(mNotificationDeliveryType)
        {
            case Email:
                headerView.setText(getString(R.string.preference_email_description));
                break;
            case Push:
                headerView.setText(getString(R.string.preference_push_description));
                break;
        }

        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        headerView.setTextColor(getResources().getColor(R.color.default_font_color));
        headerView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        headerView.setFont(Font.Medium);

        // Passing false makes the header non-selectable, and it is added before any adapter is set
        // below.
        mListView.addHeaderView(headerView, null, false);


        if(mDataFragment == null)
        {
            //Setup the fragment for holding data.
            mDataFragment = new DataFragment<NotificationSettings>();
            // The DataFragment's reference is kept directly, so code below can read its mData
            // without waiting for the commit.
            getFragmentManager().beginTransaction().add(mDataFragment, "DataFragment").commit();
        }
        else
        {
            //We already have data. Set the adapter.
            if(mDataFragment.mData != null)
                mListView.setAdapter(getAdapter());
        }


        // No data yet, whether the DataFragment is new or an earlier fetch has not finished, so
        // the settings are fetched again and the progress bar is shown until the handler hides it.
        if(mDataFragment.mData == null)
        {
            mProgressBar.setVisibility(View.VISIBLE);
            new GetNotificationSettingsRequest(getAccount(mSiteId), mSiteId).execute(getNotificationSettingsRequestHandler);
        }


        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Posts the whole settings object on every pause while data is loaded, including when the
        // user moves to another screen.
        if(mDataFragment != null)
        {
            if(mDataFragment .mData != null)
                new PostNotificationSettingsRequest(getAccount(mSiteId), mSiteId, mDataFragment.mData).execute(this);
        }

    }

    /**
     * Errors from posting settings go to the common API error handling.
     */
    @Override
    public void onRequestFailed(BeldelinRequest request, Exception ex) {
        handleApiException(ex);
    }

    /**
     * A successful post needs no further action.
     */
    @Override
    public void onRequestFinished(BeldelinRequest request, Object result) {
    }

    /**
     * Handles only the initial fetch, separately from the fragment's own delegate methods, which
     * handle the post.
     */
    public BeldelinNetTaskDelegate<NotificationSettings> getNotificationSettingsRequestHandler = new BeldelinNetTaskDelegate<NotificationSettings>() {
        @Override
        public void onRequestFailed(BeldelinRequest request, Exception ex) {
            handleApiException(ex);
        }

        @Override
        public void onRequestFinished(BeldelinRequest request, NotificationSettings result) {

            // Stored before building the adapter, because getAdapter reads mData. A fragment
            // removed before the answer came has no activity to build it with.
            mDataFragment.mData = result;
            if(isAdded())
            {
                mListView.setAdapter(getAdapter());
            }

            // The progress bar is hidden after a successful fetch; on failure it stays visible.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        // The title depends on the delivery type and is set on each resume, replacing whatever
        // title the previous screen set.
        switch(mNotificationDeliveryType)
        {

            case Email:
                getActivity().setTitle("E-mail, notifikationer");
                break;
            case Push:
                getActivity().setTitle("Mobil-push, notifikationer");
                break;
        }

        // The title is read back from the activity so the tracked screen name matches the title
        // just set.
        String title = getActivity().getTitle().toString();
        FragmentActivity activity = getActivity();
        getSiteSetting();
        TrackingHelper.trackScreenView(BeldelinApplication.instance, activity, title);
    }
}
