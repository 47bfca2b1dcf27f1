/*
 * Shows a splash screen that waits for site settings, then either opens the main screen or, when
 * no site is active yet, slides in a list of sites to pick from. onCreate registers the activity
 * as a weakly held delegate on the shared settings controller. If settings are already cached it
 * reports them at once, and either way it starts a fetch request with the controller as its
 * target. The controller answers through onSiteSettingsReady or onSiteSettingsFailed, and tapping
 * a list item stores the chosen site id before the main screen starts.
 */
package dk.beldelin.app.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.NavigationDrawerAdapter;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.controllers.SiteSettingsDataControllerDelegate;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.GetSiteSettingsRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements SiteSettingsDataControllerDelegate, AdapterView.OnItemClickListener
{

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_splash );

		String screenName = "SplashScreen";
		( (BeldelinApplication) getApplication() ).mFirebaseAnalytics.setCurrentScreen( this, screenName, null );

		SiteSettingsDataController siteSettingsDataController = SiteSettingsDataController.getInstance();
		BeldelinRequest<List<SiteSetting>> getSiteSettingsRequest = new GetSiteSettingsRequest();
		// Held weakly so the long-lived singleton controller does not keep this activity alive
		// after it finishes.
		siteSettingsDataController.mSplashActivityDelegate = new WeakReference<SiteSettingsDataControllerDelegate>( this );

		// Settings already loaded: notify right away and drop the registration
		if ( !siteSettingsDataController.getSiteSettingsMap().isEmpty() )
		{
			WeakReference<SiteSettingsDataControllerDelegate> delegateReference = siteSettingsDataController.mSplashActivityDelegate;
			if ( delegateReference != null )
			{
				SiteSettingsDataControllerDelegate delegate = delegateReference.get();
				if ( delegate != null )
				{
					delegate.onSiteSettingsReady();
				}
			}
			// Cleared after the immediate notification, so the controller keeps no delegate for
			// this activity while the fetch below runs.
			siteSettingsDataController.mSplashActivityDelegate = null;
		}

		// Runs even when cached settings were already reported, with the controller receiving the
		// result.
		getSiteSettingsRequest.execute( siteSettingsDataController );
	}

	@Override public void onResume()
	{
		super.onResume();
	}

	@Override public void onSiteSettingsReady()
	{
		SiteSetting activeSiteSetting = SiteSettingsDataController.getInstance().getActiveSiteSetting();

		// With no active site the activity stays open and offers every known site instead of
		// moving on.
		if (activeSiteSetting == null)
		{
			ListView listView = (ListView) findViewById( R.id.listView );
			listView.setOnItemClickListener( this );

			ArrayList<SiteSetting> siteSettingsToAddToAdapter = new ArrayList<SiteSetting>( SiteSettingsDataController.getInstance().getSiteSettingsMap().values() );
			NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter( this, siteSettingsToAddToAdapter );
			listView.setAdapter( navigationDrawerAdapter );

			View splashContainer = findViewById( R.id.splashContainer );
			splashContainer.setVisibility( View.VISIBLE );

			// Slides the container in from 250 dp to the left to its resting place over 500 ms,
			// slowing as it arrives.
			ObjectAnimator animation = ObjectAnimator.ofFloat( splashContainer, "translationX", -Helper.getPixelsFromDp(250), 0);
			animation.setInterpolator( AnimationUtils.loadInterpolator(this, android.R.interpolator.decelerate_cubic));
			animation.setDuration(500);
			animation.start();

		} else {
			Intent startMainActivityIntent = new Intent( this, MainActivity.class );
			startActivity( startMainActivityIntent );
			overridePendingTransition( R.anim.activity_transition_slidein, R.anim.activity_transition_slideout );
			// Finishing takes the splash off the back stack, so Back from the main screen does not
			// return here.
			finish();
		}

	}

	@Override public void onSiteSettingsFailed()
	{
		Toast.makeText( this, R.string.activity_splash_contact_server_failed, Toast.LENGTH_LONG ).show();
		// Without settings nothing can be shown, so the activity closes after a long toast.
		finish();
	}

	@Override public void onItemClick( AdapterView<?> adapterView, View view, int i, long l )
	{
		// The adapter was built from the settings map values, so position i gives back the tapped
		// SiteSetting.
		SiteSetting siteSetting = ( (SiteSetting) adapterView.getAdapter().getItem( i ) );

		// Recorded before the main screen starts, making the tapped site the active one.
		SiteSettingsDataController.getInstance().setActiveSiteId( siteSetting.siteId );

		Intent startMainActivityIntent = new Intent( this, MainActivity.class );
		startActivity( startMainActivityIntent );
		overridePendingTransition( R.anim.activity_transition_slidein, R.anim.activity_transition_slideout );
		finish();
	}
}
