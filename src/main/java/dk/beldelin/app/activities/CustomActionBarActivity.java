package dk.beldelin.app.activities;

import android.support.v7.app.ActionBar;
import android.view.View;

/**
 * A screen that works on its support action bar, or puts its own view into it.
 */
public class CustomActionBarActivity extends BaseFragmentActivity {

    public ActionBar getAB() {
        return getSupportActionBar();
    }

    /**
     * The view fills the action bar in place of the title.
     */
    public void addCustomActionBarView(View view) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }
}
