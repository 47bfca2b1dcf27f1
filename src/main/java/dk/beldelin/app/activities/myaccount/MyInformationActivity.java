/*
 * Runs the base site-specific setup, then sets the activity title from the
 * title_activity_myinformation string resource.
 */
package dk.beldelin.app.activities.myaccount;

import android.os.Bundle;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.SiteSpecificActivity;

public class MyInformationActivity extends SiteSpecificActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_activity_myinformation));
    }
}
