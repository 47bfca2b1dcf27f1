/*
 * Shows the preferences screen for the site id that SiteSpecificActivity reads from the intent in
 * super.onCreate. The PreferencesFragment is added only when none with its tag exists yet, so
 * after a configuration change the restored instance is reused rather than stacked twice.
 */
package dk.beldelin.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import dk.beldelin.app.R;
import dk.beldelin.app.fragments.SiteSpecificFragment;
import dk.beldelin.app.fragments.myaccount.PreferencesFragment;

public class PreferencesActivity extends SiteSpecificActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preferences);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if(fragmentManager.findFragmentByTag(PreferencesFragment.TAG)==null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new PreferencesFragment();
            // Hands the site id to the fragment through its arguments.
            Bundle args = SiteSpecificFragment.createArgs(getSiteId());
            fragment.setArguments(args);
            transaction.add(R.id.container, fragment, PreferencesFragment.TAG).commit();
        }

	}
}
