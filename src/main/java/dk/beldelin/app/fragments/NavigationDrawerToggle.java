/*
 * Drawer toggle created in NavigationDrawerFragment.setup and added there as the drawer's
 * listener. On each open or close, the base class first updates the indicator. Then, if the
 * fragment is still added, it invalidates the activity's options menu so onCreateOptionsMenu can
 * show or hide the drawer actions. Each open also records a screen view.
 */
package dk.beldelin.app.fragments;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.helpers.TrackingHelper;

public class NavigationDrawerToggle extends ActionBarDrawerToggle {

    private final NavigationDrawerFragment fragment;
    public NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout,
                                  int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Once the fragment is detached it has no host activity, so the menu update is skipped.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!fragment.isAdded()) {
            return;
        }

        FragmentActivity activity = fragment.getActivity();

        int activeSiteId = PersistentDataController.getInstance().getActiveSiteId();
        fragment.getSiteSetting(activeSiteId);
        // Logs a "SideBar" screen view each time the drawer opens.
        TrackingHelper.trackScreenView(BeldelinApplication.instance, activity, "SideBar");


        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }
}
