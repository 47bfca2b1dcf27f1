/*
 * Turns on the action bar's up arrow when the screen is created and handles a tap on it by calling
 * onBackPressed, so up behaves the same as the back key.
 */
package dk.beldelin.app.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

/**
 * A screen with the up arrow in its action bar; the arrow goes back.
 */
public class BackActivity extends CustomActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the up arrow reports; every other menu item goes on to the
        // superclass unchanged.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
