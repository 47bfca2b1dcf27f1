/*
 * Posted by NavigationDrawerFragment.setup to the drawer layout, and once run it syncs the
 * fragment's drawer toggle indicator.
 */
package dk.beldelin.app.fragments;

public class NavigationDrawerSyncRunnable implements Runnable {

    private final NavigationDrawerFragment fragment;
    public NavigationDrawerSyncRunnable(NavigationDrawerFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.mDrawerToggle.syncState();
    }
}
