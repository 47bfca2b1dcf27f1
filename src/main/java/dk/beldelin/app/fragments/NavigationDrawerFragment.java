/*
 * Builds the navigation drawer: a ListView whose non-selectable header shows the active site with
 * account and event actions, followed by two sections of site settings, those with a logged-in
 * account and all the rest. updateUi refills the header and both lists from
 * SiteSettingsDataController and AccountService. It runs when the view is created, on resume,
 * after an account is removed, after a list tap and after a confirmed logout. The host activity
 * must implement NavigationDrawerCallbacks and must call setup once its layout is set, because
 * setup creates the drawer toggle that onConfigurationChanged and onOptionsItemSelected
 * dereference. The fragment registers with the notification and account singletons in onCreate and
 * unregisters in onDestroy.
 */
package dk.beldelin.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.EventActivity;
import dk.beldelin.app.activities.PreferencesActivity;
import dk.beldelin.app.activities.add.SendPrivateMessageActivity;
import dk.beldelin.app.adapters.NavigationDrawerAdapter;
import dk.beldelin.app.adapters.Section;
import dk.beldelin.app.adapters.SectionedArrayListAdapter;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.ApiController;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.dialogs.PickFriendDialog;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.misc.Font;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.views.AsyncImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Receives notification-count and account-change events through the listener lists it joins in
 * onCreate.
 */
public class NavigationDrawerFragment extends BaseFragment implements NotificationController.NotificationControllerListener, AccountService.AccountServiceListener {


    /**
     * The host activity, cast in onAttach and cleared in onDetach; the list click handler checks
     * it for null before reporting a selection.
     */
    public NavigationDrawerCallbacks mCallbacks;
    /**
     * Created in setup, so it is null until the host calls setup.
     */
    public ActionBarDrawerToggle mDrawerToggle;

    /**
     * Null until setup; isDrawerOpen, onCreateOptionsMenu and the list click handler all guard
     * against that.
     */
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerListView;
    /**
     * The drawer's own container, found in setup; both closeDrawer and isDrawerOpen are given this
     * view.
     */
    public View mFragmentContainerView;

    /**
     * Built in onCreateView, so updateUi can only run after the view exists.
     */
    public HeaderViewHolder mHeaderViewHolder;

    /**
     * Holds one section per list below; the section adapters keep references to those lists, so
     * they are refilled in place, never replaced.
     */
    public SectionedArrayListAdapter<SiteSetting> mAdapter;
    /**
     * mLoggedInSites holds sites with an active account other than the active site; mOtherSites
     * holds every remaining site except the active one.
     */
    public ArrayList<SiteSetting> mLoggedInSites, mOtherSites;

    public SiteSettingsDataController mSiteSettingsDataController = SiteSettingsDataController.getInstance();

    public NavigationDrawerFragment() {
    }

    @Override
    public void onAccountAdded(Account account) {
    }

    @Override
    public void onAccountInvalidated(SiteSetting siteSetting) {
    }

    @Override
    public void onAccountRemoved(int siteId) {
        // Refreshes the header and lists so the removed account's site moves out of the logged-in
        // section.
        this.updateUi();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a clearer message if the host cannot receive item selections.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removals in onDestroy; without them the singletons would keep calling a
        // destroyed fragment.
        NotificationController.getInstance().mListeners.add(this);
        AccountService.getInstance().mListeners.add(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            //Main
            menuInflater.inflate(R.menu.main, menu);
            //Global actions
            menuInflater.inflate(R.menu.global, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is the ListView itself, which is also the view returned.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Because of the introduction of the header view, the position must be adjusted.
                int newPositionToUse = position - mDrawerListView.getHeaderViewsCount();
                // With the single header added below, a tap at position 1 becomes index 0 in the
                // adapter.
                SiteSetting siteSetting = mAdapter.getItem(newPositionToUse);
                // The active site is set first, so both the host callback and updateUi already see
                // the newly chosen site.
                SiteSettingsDataController.getInstance().setActiveSiteId(siteSetting.siteId);
                if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainerView);
                if (mCallbacks != null) mCallbacks.onNavigationDrawerItemSelected(siteSetting);
                // The chosen site now moves into the header and leaves the lists.
                updateUi();
                // Scrolls back to the top, where the header shows the new active site.
                mDrawerListView.setSelection(0);
            }
        });

        // Inflated with no parent; it is attached later as the list header.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.view_navigation_drawer_header, null, false);

        mHeaderViewHolder = new HeaderViewHolder(headerView);
        mHeaderViewHolder.buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Login uses the active site's id and its facebookAppId.
                SiteSetting siteSetting = SiteSettingsDataController.getInstance().getActiveSiteSetting();

                Helper.StartLoginActivity(getActivity(), siteSetting.siteId, siteSetting.facebookAppId);

            }
        });

        mHeaderViewHolder.buttonLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Does nothing when the active site has no stored account.
                final Account account = getAccount(PersistentDataController.getInstance().getActiveSiteId());
                if (account != null) {

                    // The account is captured as final, so the dialog's result acts on the same
                    // account even if the active site changes meanwhile.
                    final ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

                        @Override
                        public void confirmDialogClosed(boolean result) {
                            if (result) {

                                //Remove the account locally
                                AccountService.getInstance().removeAccount(account);
                                ApiController.getInstance().postSignOut(account.siteId, account, null);

                                // With the account gone, updateUi swaps the header back to the
                                // login button.
                                updateUi();
                            }
                        }
                    };

                    ConfirmDialog
                            .newInstance("Er du sikker?", listener)
                            .show(getFragmentManager(), "ConfirmLogout");
                }

            }
        });

        mHeaderViewHolder.buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Opens the message screen for the active site, passing its id as the "SiteId"
                // extra.
                int siteId = PersistentDataController.getInstance().getActiveSiteId();
                Intent newActivity = new Intent(activity, SendPrivateMessageActivity.class);
                newActivity.putExtra("SiteId", siteId);
                activity.startActivity(newActivity);
            }
        });

        // One listener serves both the profile button and the user info area of the header.
        View.OnClickListener myProfileListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int siteId = PersistentDataController.getInstance().getActiveSiteId();
                Account account = getAccount(siteId);
                // Opens the profile of the logged-in user on the active site; nothing happens
                // without an account.
                if (account != null)
                    Helper.StartUserVipActivity(getActivity(), account.userId, siteId);
            }
        };

        mHeaderViewHolder.buttonMyProfile.setOnClickListener(myProfileListener);
        mHeaderViewHolder.containerUserInfo.setOnClickListener(myProfileListener);

        mHeaderViewHolder.buttonMyFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final int siteId = PersistentDataController.getInstance().getActiveSiteId();
                Account account = getAccount(siteId);

                if (account != null) {

                    // The friend picker gets the active site id through its arguments bundle under
                    // "SiteId".
                    PickFriendDialog pfd = new PickFriendDialog();
                    Bundle b = new Bundle();
                    b.putInt("SiteId", siteId);
                    pfd.setArguments(b);
                    pfd.show(getFragmentManager(), "pickfriend");
                }

            }
        });

        mHeaderViewHolder.buttonMySettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final int siteId = PersistentDataController.getInstance().getActiveSiteId();
                Account account = getAccount(siteId);

                if (account != null) {

                    // Settings open only when the active site has an account.
                    Activity activity = getActivity();
                    Intent newActivity = new Intent(activity, PreferencesActivity.class);
                    newActivity.putExtra("SiteId", siteId);
                    activity.startActivity(newActivity);
                }
            }
        });

        mHeaderViewHolder.buttonEvent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the other actions, the event screen opens whether or not the user is
                // logged in.
                final int siteId = PersistentDataController.getInstance().getActiveSiteId();

                Activity activity = getActivity();
                Intent newActivity = new Intent(activity, EventActivity.class);
                newActivity.putExtra("SiteId", siteId);
                activity.startActivity(newActivity);
            }
        });

        // Passing false as the selectable flag keeps the header from acting as a list item;
        // getHeaderViewsCount in the click handler counts it.
        mDrawerListView.addHeaderView(headerView, null, false);

        // The lists must exist before the section adapters below are given them.
        mLoggedInSites = new ArrayList<SiteSetting>();
        mOtherSites = new ArrayList<SiteSetting>();

        mAdapter = new SectionedArrayListAdapter<SiteSetting>(getActivity().getLayoutInflater());
        // Each section title comes from a string resource and wraps one of the two lists.
        mAdapter.mSections.put(new Section(getString(R.string.view_navigation_drawer_section_loggedin)), new NavigationDrawerAdapter(getActivity(), mLoggedInSites));
        mAdapter.mSections.put(new Section(getString(R.string.view_navigation_drawer_section_other)), new NavigationDrawerAdapter(getActivity(), mOtherSites));
        mDrawerListView.setAdapter(mAdapter);

        // Fills the header and lists before the view is handed back.
        this.updateUi();

        return mDrawerListView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes this fragment from the singletons' listener lists registered in onCreate.
        NotificationController.getInstance().mListeners.remove(this);
        AccountService.getInstance().mListeners.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the click handler skips the callback once the host has detached.
        mCallbacks = null;
    }

    @Override
    public void onNotificationCountsChanged() {
        // Only counts changed, so the lists are redrawn without being rebuilt.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes clicks on the drawer indicator; other items go to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up changes made in other screens, such as a login that finished while this
        // fragment was paused.
        updateUi();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public boolean isDrawerOpen() {
        // Returns false before setup has been called.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Called by the host once its layout is set: fragmentId is this fragment's container in the
     * drawer layout.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        // Needs the activity's content view to be set already, or the container is not found.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerToggle = new NavigationDrawerToggle(this, getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Synced once the drawer layout has been laid out, so the indicator matches its state.
        mDrawerLayout.post(new NavigationDrawerSyncRunnable(this));
        // Makes NavigationDrawerToggle receive the open and close events that refresh the options
        // menu.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Rebuilds the header first, then both lists, sorts them and notifies the adapter;
     * onCreateView must have run, because the header holder and lists are created there.
     */
    public final void updateUi() {

        int activeSiteId = mSiteSettingsDataController.getActiveSiteId();
        SiteSetting activeSiteSetting = null;
        // An active site id of 0 means no site is active: the header is hidden and
        // activeSiteSetting stays null for the list filtering below.
        if (activeSiteId == 0) {
            mHeaderViewHolder.container.setVisibility(View.GONE);
        } else {
            mHeaderViewHolder.container.setVisibility(View.VISIBLE);
            activeSiteSetting = mSiteSettingsDataController.getActiveSiteSetting();
            // Formats the site's siteNameClean into the header resource string.
            String currentSiteText = getString(R.string.view_navigation_drawer_header_youareon, activeSiteSetting.siteNameClean);
            mHeaderViewHolder.textViewCurrentSite.setText(currentSiteText);

            Account account = getAccount(activeSiteSetting.siteId);
            // A stored account for the active site shows the logged-in action set; without one,
            // only the login button shows.
            if (account != null) {
                mHeaderViewHolder.buttonLogin.setVisibility(View.GONE);
                mHeaderViewHolder.buttonLogout.setVisibility(View.VISIBLE);
                mHeaderViewHolder.buttonSend.setVisibility(View.VISIBLE);
                mHeaderViewHolder.buttonMyProfile.setVisibility(View.VISIBLE);
                mHeaderViewHolder.buttonMyFriends.setVisibility(View.VISIBLE);
                mHeaderViewHolder.buttonMySettings.setVisibility(View.VISIBLE);
                mHeaderViewHolder.containerUserInfo.setVisibility(View.VISIBLE);

                mHeaderViewHolder.textViewNickname.setText(account.nickname);

                // Loads the account picture into the thumbnail as a round image.
                mHeaderViewHolder.imageView.setRoundImage(account.picturePath);
            } else {
                mHeaderViewHolder.buttonLogin.setVisibility(View.VISIBLE);
                mHeaderViewHolder.buttonLogout.setVisibility(View.GONE);
                mHeaderViewHolder.buttonSend.setVisibility(View.GONE);
                mHeaderViewHolder.buttonMyProfile.setVisibility(View.GONE);
                mHeaderViewHolder.buttonMyFriends.setVisibility(View.GONE);
                mHeaderViewHolder.buttonMySettings.setVisibility(View.GONE);
                mHeaderViewHolder.containerUserInfo.setVisibility(View.GONE);
            }

            if (activeSiteSetting.siteHasActiveEvent) {

                mHeaderViewHolder.buttonEvent.setVisibility(View.VISIBLE);
                // For example, an event named "Summer" shows as "Event: Summer".
                mHeaderViewHolder.buttonEvent.setText(String.format("Event: %s", activeSiteSetting.siteEventName));

                String eventPrimaryColor = activeSiteSetting.siteEventPrimaryColor;
                // The button starts from its own background, so no earlier site's colour stays.
                TypedValue background = new TypedValue();
                // Resolves the theme's selectableItemBackground attribute to a resource id used as
                // the default background.
                mHeaderViewHolder.buttonEvent.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, background, true);
                mHeaderViewHolder.buttonEvent.setBackgroundResource(background.resourceId);
                if (!Helper.isNullOrWhitespace(eventPrimaryColor)) {

                    // A bare value such as "1a2b3c" becomes "#1a2b3c" before parsing.
                    if (!eventPrimaryColor.startsWith("#"))
                        eventPrimaryColor = "#" + eventPrimaryColor;

                    // A colour the parser rejects, such as "F00", leaves that background.
                    try {
                        int color = Color.parseColor(eventPrimaryColor);
                        mHeaderViewHolder.buttonEvent.setBackgroundColor(color);
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            } else {

                mHeaderViewHolder.buttonEvent.setVisibility(View.GONE);
                // The text is cleared when no event is active.
                mHeaderViewHolder.buttonEvent.setText("");
            }
        }

        // Update the accounts
        mLoggedInSites.clear();
        // Each active account's site is listed unless it is the active site; the check uses
        // reference equality (==), not equals.
        ArrayList<Account> activeAccounts = AccountService.getInstance().getActiveAccounts();
        for (Account a : activeAccounts) {
            SiteSetting siteSetting = mSiteSettingsDataController.getSiteSetting(a.siteId);
            if (siteSetting == activeSiteSetting)
                continue;
            mLoggedInSites.add(siteSetting);
        }

        // Update the "other" sites
        mOtherSites.clear();
        // Copies the map's values so removing entries does not alter the controller's map.
        ArrayList<SiteSetting> trueOtherSites = new ArrayList<SiteSetting>(mSiteSettingsDataController.getSiteSettingsMap().values());
        // removeAll and remove match by equals, leaving only sites that are neither logged in nor
        // active.
        trueOtherSites.removeAll(mLoggedInSites);
        trueOtherSites.remove(activeSiteSetting);
        // Filled into the same list object the section adapter already holds.
        mOtherSites.addAll(trueOtherSites);

        mDrawerListView.invalidate();

        // Perform sorting
        Collections.sort(mLoggedInSites, new Comparator<SiteSetting>() {

            @Override
            public int compare(SiteSetting site1, SiteSetting site2) {
                return site1.siteNameClean.compareTo(site2.siteNameClean);
            }
        });

        Collections.sort(mOtherSites, new Comparator<SiteSetting>() {

            @Override
            public int compare(SiteSetting site1, SiteSetting site2) {
                return site1.siteNameClean.compareTo(site2.siteNameClean);
            }
        });

        // Notified only after both lists are sorted, so the ListView redraws them in order.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The host activity implements this to react when a site is picked in the drawer.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(SiteSetting siteSettings);
    }

    /**
     * An inner, non-static class, because its constructor calls the fragment's getString and
     * getActivity and therefore needs the fragment attached.
     */
    public class HeaderViewHolder {

        public View container;
        public View containerUserInfo;
        public AsyncImageView imageView;
        public TextView textViewCurrentSite;
        public TextView buttonSend;
        public TextView buttonLogout;
        public TextView buttonLogin;
        public TextView textViewNickname;
        public TextView buttonMyProfile;
        public TextView buttonMyFriends;
        public TextView buttonMySettings;
        public TextView buttonEvent;

        public HeaderViewHolder(View itemView) {

            // Every icon label in the header uses the Light font.
            Font fontToUse = Font.Light;

            this.container = itemView.findViewById(R.id.containerHeader);
            this.containerUserInfo = itemView.findViewById(R.id.containerUserInfo);
            this.imageView = (AsyncImageView) itemView.findViewById(R.id.imageViewThumbnail);
            this.textViewCurrentSite = (TextView) itemView.findViewById(R.id.textViewCurrentSite);

            this.buttonLogin = (TextView) itemView.findViewById(R.id.buttonLogin);
            this.buttonLogout = (TextView) itemView.findViewById(R.id.buttonLogout);
            this.buttonSend = (TextView) itemView.findViewById(R.id.buttonSendMessage);
            this.buttonMyProfile = (TextView) itemView.findViewById(R.id.buttonMyProfile);
            this.buttonMyFriends = (TextView) itemView.findViewById(R.id.buttonMyFriends);
            this.buttonMySettings = (TextView) itemView.findViewById(R.id.buttonMySettings);
            this.buttonEvent = (TextView) itemView.findViewById(R.id.buttonEvent);
            this.textViewNickname = (TextView) itemView.findViewById(R.id.textViewNickname);

            // Each label is built by Helper.getSpannableIconString from an icon code and text;
            // logout and profile get two leading spaces, the other labels get one.
            this.buttonLogout.setText(Helper.getSpannableIconString("f08b",
                    "\u0020\u0020" + getString(R.string.view_navigation_drawer_header_logout),
                    getActivity(), fontToUse));

            this.buttonSend.setText(Helper.getSpannableIconString("f0e0",
                    '\u0020' + getString(R.string.view_navigation_drawer_header_sendpm),
                    getActivity(), fontToUse));

            this.buttonMyProfile.setText(Helper.getSpannableIconString("f007",
                    "\u0020\u0020" + getString(R.string.view_navigation_drawer_header_myprofile),
                    getActivity(), fontToUse));
            this.buttonMyFriends.setText(Helper.getSpannableIconString("f0c0",
                    '\u0020' + getString(R.string.view_navigation_drawer_header_myfollows),
                    getActivity(), fontToUse));
            this.buttonMySettings.setText(Helper.getSpannableIconString("f013",
                    '\u0020' + getString(R.string.view_navigation_drawer_header_mysettings),
                    getActivity(), fontToUse));

            this.buttonLogin.setText(Helper.getSpannableIconString("f090",
                    '\u0020' + getString(R.string.view_navigation_drawer_header_login),
                    getActivity(), fontToUse));
        }
    }

}
