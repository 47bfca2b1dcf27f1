/*
 * MainActivity hosts the main screen: a left drawer listing sites, one fragment container holding
 * either the streams pager or a notifications list, and a notifications bar and toolbar that slide
 * away on downward scrolling. Control reaches setSite from onCreate, from drawer picks and from
 * notification intents. setSite validates any stored token, prompts first-time visitors to log in,
 * then calls requestState. requestState swaps the container fragment through replaceFragment,
 * recolors the action bar, retitles the screen and tells each registered state listener. mState is
 * shared by requestState, updateTitle and getState, while previousScrollDirection is shared by
 * onScroll, onResume and streamsPageChanged to decide when to hide or restore the bars.
 */
package dk.beldelin.app.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.PopupMenu;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.add.AddForumTopicActivity;
import dk.beldelin.app.activities.search.SearchActivity;
import dk.beldelin.app.adapters.StreamsPagerAdapter;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.dialogs.NewFeaturesDialog;
import dk.beldelin.app.dialogs.PickFriendDialog;
import dk.beldelin.app.enums.MainActivityState;
import dk.beldelin.app.fragments.IntroductionFragment;
import dk.beldelin.app.fragments.NavigationDrawerFragment;
import dk.beldelin.app.fragments.NotificationsBarFragment;
import dk.beldelin.app.fragments.NotificationsFragment;
import dk.beldelin.app.fragments.StreamsFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.interfaces.IMainActivity;
import dk.beldelin.app.interfaces.IMainActivityStateChangeListener;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.requests.PostValidateTokenRequest;
import dk.beldelin.app.views.BeldelinListView;
import dk.beldelin.app.views.HideableToolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends CustomActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
		BeldelinListView.BeldelinListViewListener, PopupMenu.OnMenuItemClickListener,
		PickFriendDialog.PickFriendDialogListener, StreamsFragment.StreamsCallbacks,
		NotificationController.NotificationControllerListener, View.OnClickListener, IMainActivity {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
    public NavigationDrawerFragment mNavigationDrawerFragmentLeft;
    
    /**
     * Looked up from the inflated layout in onCreate; expand and onScroll dereference it without a
     * null check.
     */
    public NotificationsBarFragment mNotificationsBarFragment;

    /**
     * Installed as the support action bar; expand slides it to y 0 and a downward scroll slides it
     * to minus its own height.
     */
    public HideableToolbar mToolbar;

	/**
	 * Assigned at the start of requestState, so the updateTitle call later in that method already
	 * sees the new state.
	 */
	public MainActivityState mState = MainActivityState.Streams;
	/**
	 * Last direction that actually triggered a hide or show; onScroll ignores further events in
	 * this same direction.
	 */
	public BeldelinListView.ScrollDirection previousScrollDirection;
	/**
	 * Called in insertion order after each requestState (stateChanged) and setSite (siteChanged);
	 * duplicates are not filtered, so a listener added twice is called twice.
	 */
	public List<IMainActivityStateChangeListener> mListeners = new ArrayList<>();

	@Override
	public void addListener(IMainActivityStateChangeListener listener)
	{
		mListeners.add(listener);
	}

	/**
	 * display/show all the hidable items (streams, notifications etc.), if user scrolls down some of the items will be hidden (animated)
	 */
	public final void expand()
	{
		// Null unless the container currently holds the streams pager, as in the notification
		// states, where there is no tab strip to restore.
		StreamsFragment streamsFragment = getStreamsFragment();

		if (streamsFragment  != null)
		{
			streamsFragment.expand();
		}

		// animate the notificationsbar expanding
		mNotificationsBarFragment.slideUp();

		// animate the toolbar expanding
		if (!mToolbar.animating || mToolbar.animationDirection != BeldelinListView.ScrollDirection.Up)
		{
			// Skipped while the toolbar is already sliding up, so repeated expand calls during
			// scrolling don't restart the animation; otherwise it runs from the current y back to
			// 0.
			mToolbar.startAnimation((int)mToolbar.getY(), 0, android.R.interpolator.decelerate_cubic);
			// Recorded so both this check and the downward branch of onScroll can tell which way a
			// running animation is heading.
			mToolbar.animationDirection = BeldelinListView.ScrollDirection.Up;
		}

	}
    
	@Override
	public MainActivityState getState() {
		return mState;
	}

	/**
	 * Returns null whenever the container holds any other fragment, so every caller must
	 * null-check the result.
	 */
	public final StreamsFragment getStreamsFragment()
	{
		StreamsFragment streamsFragment = null;

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

		if (fragment instanceof StreamsFragment)
			streamsFragment = (StreamsFragment)fragment;

		return streamsFragment;
	}

	@Override
	public void onBackPressed() {
	    // Back is handled in priority order: an open drawer is closed first, a notifications list
	    // returns to the streams state instead of leaving, and only otherwise does the default
	    // back handling run.
	    if (mNavigationDrawerFragmentLeft.isDrawerOpen())
	    	mNavigationDrawerFragmentLeft.mDrawerLayout.closeDrawer(mNavigationDrawerFragmentLeft.mFragmentContainerView);
	    else if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsFragment)
        {
            requestState(MainActivityState.Streams);
        }
	    else
	    	super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
	    // Toggles the left drawer: closes it when open, otherwise opens it.
	    if (mNavigationDrawerFragmentLeft.isDrawerOpen())
	    	mNavigationDrawerFragmentLeft.mDrawerLayout.closeDrawer(mNavigationDrawerFragmentLeft.mFragmentContainerView);
	    else
	    	mNavigationDrawerFragmentLeft.mDrawerLayout.openDrawer(mNavigationDrawerFragmentLeft.mFragmentContainerView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // without site settings we can't operate, so go back to the splash screen
		if(!SiteSettingsDataController.getInstance().hasSiteSettings() || SiteSettingsDataController.getInstance().getActiveSiteSetting()==null) {
		    // After finish() none of the layout, fragment or version setup below runs for this
		    // instance.
		    Intent intent = new Intent(this, SplashActivity.class);
		    startActivity(intent);
		    finish();
        }
        else{
	        setContentView(R.layout.activity_main);

	        // The toolbar must be found after setContentView, since it lives in the inflated
	        // layout.
	        mToolbar = (HideableToolbar) findViewById(R.id.my_awesome_toolbar);
	        setSupportActionBar(mToolbar);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Both fragments are declared in the layout, so they are fetched by id rather than
            // created here.
            mNavigationDrawerFragmentLeft = (NavigationDrawerFragment)
	                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_left);

		    mNotificationsBarFragment = (NotificationsBarFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_notificationsbar);

	        // Binds the drawer fragment to the DrawerLayout; needed before isDrawerOpen and the
	        // drawer's mDrawerLayout are used by onBackPressed, onClick or onCreateOptionsMenu.
	        mNavigationDrawerFragmentLeft.setup(
	                R.id.navigation_drawer_left,
	                (DrawerLayout) findViewById(R.id.drawer_layout));

	        // The active setting chooses the first site, which setSite opens in the streams state.
	        SiteSetting activeSiteSetting = SiteSettingsDataController.getInstance().getActiveSiteSetting();
	        if(activeSiteSetting==null) {
	            IntroductionFragment fragment = new IntroductionFragment();

		        Bundle bundle = new Bundle();
		        bundle.putString("param1", "");
                bundle.putString("param2", "");
		        fragment.setArguments(bundle);

	            replaceFragment(fragment);
	        }
	        else
	        {
	            setSite(activeSiteSetting, MainActivityState.Streams);
	        }

	        // whats new dialog
	        boolean hasTextForCurrentVersion;
	        try {

	            // Lists the bundled files under "versiontexts"; the dialog can show only when one
	            // is named "143.html".
	            List<String> names = Arrays.asList(getAssets().list("versiontexts"));
	            hasTextForCurrentVersion = names.contains(String.format("%s.html", 143));

	        } catch (IOException e) {
	            // Any asset read failure is treated as no text, so the dialog is skipped rather
	            // than crashing startup.
	            e.printStackTrace();
	            hasTextForCurrentVersion = false;
	        }

	        // A fresh install has no stored value and reads 0, which is below 143, so it sees the
	        // dialog whenever the asset exists.
	        int lastVersion = PersistentDataController.getInstance().mPreferences.getInt("LastVersion", 0);
	        if (hasTextForCurrentVersion && lastVersion < 143)
	        {
	            new NewFeaturesDialog().show(getFragmentManager(), "NewFeaturesDialog");
	        }

			// Written after the check on every launch, so from the next launch lastVersion is 143
			// and the dialog no longer appears; apply() saves in the background.
			SharedPreferences.Editor editor = PersistentDataController.getInstance().mPreferences.edit();
			editor.putInt("LastVersion", 143);
			editor.apply();

			// a notification's intent that creates this activity opens its list as onNewIntent does
			onNewIntent(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menus are inflated only while the drawer is closed; with it open no items are added
        // here. Each inflation also refreshes the title from the active site.
        if (!mNavigationDrawerFragmentLeft.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            getMenuInflater().inflate(R.menu.global, menu);
            updateTitle(SiteSettingsDataController.getInstance().getActiveSiteSetting());

            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onFriendPicked(User user)
	{
		// Opens the picked user's VIP screen on the active site.
		int siteId = PersistentDataController.getInstance().getActiveSiteId();

		Helper.StartUserVipActivity(this, user.id, siteId);
	}

	// listener for the popup menu
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// Handles the create popup shown from action_add; each entry passes item id 0 with the
		// active site id.
		int siteId = SiteSettingsDataController.getInstance().getActiveSiteId();

		switch (item.getItemId()) {
		case R.id.create_photoalbum:
			Helper.StartAddPhotoAlbumActivity(this, 0, siteId);
			break;
		case R.id.create_gallery:
			Helper.StartAddGalleryActivity(this, 0, siteId);
			break;
		case R.id.create_video:
			Helper.StartAddVideoActivity(this, 0, siteId);
			break;
		case R.id.create_forumtopic: {
            Helper.StartAddForumTopicActivity(this, 0, siteId);
        }
			break;
		case R.id.create_forumgrouptopic: {
            // Unlike create_forumtopic, which goes through Helper, this builds the intent directly
            // and sets IsGroup to true.
            Intent i = new Intent(this, AddForumTopicActivity.class);
            i.putExtra("ItemId", 0);
	        i.putExtra("SiteId", siteId);
	        i.putExtra("IsGroup", true);
            startActivity(i);
        }
			break;
		case R.id.create_classified:
			Helper.StartAddClassifiedActivity(this, 0, siteId, false);
			break;
		default:
			break;
		}

		// True for every item, unknown ids included, so the click is always treated as consumed.
		return true;
	}

	@Override
	public void onNavigationDrawerItemSelected(SiteSetting setting) {

	    // Every drawer pick reopens the chosen site in the streams state, even when it is already
	    // active.
	    setSite(setting, MainActivityState.Streams);
	}

	@Override
	public void onNewIntent (Intent intent)
	{
		super.onNewIntent(intent);

		// An intent without extras, such as a plain launcher start, leaves the current screen
		// unchanged.
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;

		// open pm?
		if (extras.containsKey("SiteId") && extras.containsKey("PrivateMessages"))
		{
			// The site must become active before setSite, because its argument is read back
			// through getActiveSiteSetting.
			int siteId = extras.getInt("SiteId");
			SiteSettingsDataController.getInstance().setActiveSiteId(siteId);
			setSite(SiteSettingsDataController.getInstance().getActiveSiteSetting(), MainActivityState.PrivateMessages);
		}
		// open notifications?
		if (extras.containsKey("SiteId") && extras.containsKey("Notifications"))
		{
			// Independent of the branch above; if an intent carries both keys, both run and the
			// final state is Notifications.
			int siteId = extras.getInt("SiteId");
			SiteSettingsDataController.getInstance().setActiveSiteId(siteId);
			setSite(SiteSettingsDataController.getInstance().getActiveSiteSetting(), MainActivityState.Notifications);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
	    int siteId = SiteSettingsDataController.getInstance().getActiveSiteId();

	    switch (id) {
	    case R.id.action_add:
	        // Logged-out users are sent to login, using the site's facebook app id, instead of
	        // seeing the create popup; the item is consumed either way.
	        if (!isLoggedIn(siteId))
	            Helper.StartLoginActivity(this, siteId, getSiteSetting(siteId).facebookAppId);
	        else
	        {
	            PopupMenu popup = new PopupMenu(this, findViewById(R.id.action_add));
	            popup.inflate(R.menu.create);
	            popup.setOnMenuItemClickListener(this);
	            popup.show();
	        }
	        return true;

        case R.id.action_search:
            // map the selected stream to the object type to search for
            ObjectType filterObjectType = new ObjectType(3);
            // Without a streams fragment (a notifications state) the default ObjectType(3) is
            // kept.
            StreamsFragment streamsFragment = getStreamsFragment();

            if(streamsFragment!=null){
                StreamsPagerAdapter streamsPagerAdapter = streamsFragment.mAdapter;
                int selectedPageIndex = streamsFragment.mPager.getCurrentItem();
                // The current pager page decides the filter, e.g. a page with streamType 3 maps to
                // ObjectType(5); types 0, 4, 6 and any unlisted value map to ObjectType(3).
                int type = streamsPagerAdapter.streamTypeList.get(selectedPageIndex).streamType;
                switch(type)
                {
                    case 0:
                        filterObjectType = new ObjectType(3);
                        break;
                    case 1:
                        filterObjectType = new ObjectType(1);
                        break;
                    case 2:
                        filterObjectType = new ObjectType(2);
                        break;
                    case 3:
                        filterObjectType = new ObjectType(5);
                        break;
                    case 4:
                        filterObjectType = new ObjectType(3);
                        break;
                    case 5:
                        filterObjectType = new ObjectType(4);
                        break;
                    case 6:
                        filterObjectType = new ObjectType(3);
                        break;
                    default:
                        filterObjectType = new ObjectType(3);
                        break;
                }

            }
            // The active site is read again here and sent with the numeric type as the "SiteId"
            // and "ObjectType" extras.
            int searchSiteId = SiteSettingsDataController.getInstance().getActiveSiteId();
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("SiteId", searchSiteId);
            intent.putExtra("ObjectType", filterObjectType.type);
            startActivity(intent);
            return true;
	    // Same starts as the matching onMenuItemClick cases, each with item id 0 and the active
	    // site id.
	    case R.id.create_photoalbum:
            Helper.StartAddPhotoAlbumActivity(this, 0, siteId);
            return true;
	    case R.id.create_gallery:
            Helper.StartAddGalleryActivity(this, 0, siteId);
            return true;
	    case R.id.create_video:
            Helper.StartAddVideoActivity(this, 0, siteId);
            return true;
	    case R.id.create_forumtopic: {
            Helper.StartAddForumTopicActivity(this, 0, siteId);
        }
        return true;
	    case R.id.create_classified:
            Helper.StartAddClassifiedActivity(this, 0, siteId, false);
            return true;
	    default:
            // Unhandled ids, such as home, go to the base class.
            return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with the add in onResume, so notification callbacks reach this activity only
		// while it is in the foreground.
		NotificationController.getInstance().mListeners.remove(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reset so the bars start fully shown on return and the next downward scroll counts as a
		// change of direction.
		previousScrollDirection = BeldelinListView.ScrollDirection.Up;
		expand();
		NotificationController.getInstance().mListeners.add(this);
	}

	@Override
	public void onScroll(BeldelinListView.ScrollDirection direction, int distance, boolean isAtTop) {
		// animate in or out

		// expand what hidden
		if (isAtTop)
		{
			// At the top of a list the bars always expand, whatever the distance or previous
			// direction.
			expand();
			previousScrollDirection = BeldelinListView.ScrollDirection.Up;
			return;
		}

		// direction unchanged or scrolled only a few pixels? Exit early
		if (direction == previousScrollDirection || distance <= 5)
			return;

		// scroll changed to down? Then hide
		if (direction == BeldelinListView.ScrollDirection.Down)
		{
			// The tab strip animates from its current height to the fragment's mOriginalHeight,
			// skipped when the fragment is already animating down.
			StreamsFragment fragment = getStreamsFragment();
			if (fragment != null && fragment.mPagerTabStrip != null) {
				if (!fragment.animating || fragment.animationDirection != BeldelinListView.ScrollDirection.Down)
				{
					fragment.startAnimation(fragment.mPagerTabStrip.getHeight(), fragment.mOriginalHeight, android.R.interpolator.accelerate_cubic);
					fragment.animationDirection = BeldelinListView.ScrollDirection.Down;
				}
			}

			// slide the notificationsbar out of view
			// Only a visible bar is slid, 200 px down over 300 ms. The bar fragment listens to the
			// animator to track when it ends.
			if (mNotificationsBarFragment.mViewHolder.view.getVisibility() != View.GONE
					&& (!mNotificationsBarFragment.animating || mNotificationsBarFragment.animationDirection != BeldelinListView.ScrollDirection.Down))
			{
				View barView = mNotificationsBarFragment.mViewHolder.view;
				// Slides from the bar's current offset, so a bar caught mid-animation continues
				// from where it is rather than jumping.
				ObjectAnimator animator = ObjectAnimator.ofFloat(barView, "translationY", barView.getTranslationY(), 200.0f);
				animator.setInterpolator(AnimationUtils.loadInterpolator(mNotificationsBarFragment.getActivity(), android.R.interpolator.accelerate_cubic));
				animator.setDuration(300L);
				animator.addListener(mNotificationsBarFragment);
				mNotificationsBarFragment.animationDirection = BeldelinListView.ScrollDirection.Down;
				animator.start();
			}

			// Skipped while already sliding down; otherwise the toolbar moves from its current y
			// to minus its height, fully above the top edge.
			if (!mToolbar.animating || mToolbar.animationDirection != BeldelinListView.ScrollDirection.Down)
			{
				mToolbar.startAnimation((int)mToolbar.getY(), (-1) * mToolbar.getHeight(), android.R.interpolator.accelerate_cubic);
				mToolbar.animationDirection = BeldelinListView.ScrollDirection.Down;
			}

		} else
		{
			// scroll up
			expand();
		}

		// Reached only when the direction actually changed by more than 5 pixels, so small jitter
		// never flips the stored direction.
		previousScrollDirection = direction;
	}


	@Override
	public void removeListener(IMainActivityStateChangeListener listener)
	{
		// Removing a listener that was never added leaves the list unchanged.
		mListeners.remove(listener);
	}

	/**
	 * Pops the whole back stack before replacing, so back never returns to an earlier container
	 * fragment, then expands so new content starts with all bars visible.
	 */
	public final void replaceFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// commit() only schedules the change, so findFragmentById can still return the old
		// fragment until the transaction executes.
		transaction.replace(R.id.container, fragment).commit();

		expand();
	}

	@Override
	public void requestState(MainActivityState state)
	{
		mState = state;

		switch (state)
		{
		case Streams:
			// The streams pager gets an empty argument bundle.
			Fragment fragment = new StreamsFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);

			replaceFragment(fragment);

			// Streams use the beldelin color; each notification state uses actionbar_background.
			getAB().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.beldelin)));

			break;
		case GroupNotifications:
			getAB().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
			// The three notification states share NotificationsFragment on the active site and
			// differ only in the second argument: 2 here, 0 for PrivateMessages and 1 for
			// Notifications.
			replaceFragment(NotificationsFragment.newInstance(PersistentDataController.getInstance().getActiveSiteId(), 2));

			break;
		case PrivateMessages:
			replaceFragment(NotificationsFragment.newInstance(PersistentDataController.getInstance().getActiveSiteId(), 0));
			getAB().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
			break;
		case Notifications:
			replaceFragment(NotificationsFragment.newInstance(PersistentDataController.getInstance().getActiveSiteId(), 1));
			getAB().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
			break;
		}

		// The title is refreshed after mState changes, so updateTitle picks the new state's text.
		updateTitle(getSiteSetting(SiteSettingsDataController.getInstance().getActiveSiteId()));

		// Listeners must not add or remove themselves inside stateChanged, since the list is
		// iterated directly while they are called.
		for (IMainActivityStateChangeListener listener : mListeners)
		{
			listener.stateChanged(mState);
		}
	}

	@Override
	public void onNotificationCountsChanged() {}

	// site change or first load of a site
	public final void setSite(final SiteSetting site, MainActivityState newState)
	{
		// validate the stored token for this site, if any
		AccountService accountService = AccountService.getInstance();
		// The token is checked only when an account is stored for the site; the request runs
		// asynchronously and its result goes to AccountService's listener.
		Account account = PersistentDataController.getInstance().getAccount(site.siteId);
		if (account != null)
		{
			new PostValidateTokenRequest(site.siteId, account.token,
					PersistentDataController.getInstance().getGcmRegistrationId())
					.execute(accountService.postValidateTokenListener);
		}

		PersistentDataController dataController = PersistentDataController.getInstance();
		// The flag is per site, e.g. "VisitedSiteId-7", and is saved before any prompt, so the
		// login prompt appears at most once per site even if dismissed.
		if (!dataController.mPreferences.getBoolean(String.format("VisitedSiteId-%d", site.siteId), false))
		{
			SharedPreferences.Editor editor = dataController.mPreferences.edit();
			editor.putBoolean(String.format("VisitedSiteId-%d", site.siteId), true);
			editor.apply();

			// prompt to login
			if (!isLoggedIn(site.siteId)) {
				String message = getString(R.string.stream_firsttimevisit, site.siteNameClean);

				// OK opens the login screen for this site; cancel does nothing, and because the
				// flag is already saved the prompt will not return.
				ConfirmDialog.newInstance(message, new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void confirmDialogClosed(boolean okPressed) {
						// log in
						if (okPressed)
							requestLoginActivity(site.siteId);
					}

				}).show(getSupportFragmentManager(), "wanttologin");
			}
		}

		// request the new state
		requestState(newState);

		// siteChanged is sent after requestState, so listeners receive stateChanged for the new
		// state before siteChanged.
		for (IMainActivityStateChangeListener listener : mListeners) {
			listener.siteChanged(site);
		}
	}

	@Override
	public void streamsPageChanged()
	{
		// ensure the notificationsbar & actionbar are showing
		previousScrollDirection = BeldelinListView.ScrollDirection.Up;
		// Clearing the stored direction makes the next downward scroll hide the bars again on the
		// new page.
		expand();
	}

	public final void updateTitle(SiteSetting siteSetting)
	{
		String title;

		// Non-stream states have fixed titles that ignore the setting argument.
		switch (mState)
		{
		// Non-stream states have fixed titles. Streams use the site name, or "Beldelin" when no
		// setting is given.
		case GroupNotifications:
			title = "Grupper";
			break;
		case Notifications:
			title = "H\u00e6ndelser";
			break;
		case PrivateMessages:
			title = "Privat beskeder";
			break;

		default:
			if (siteSetting != null)
				title = siteSetting.siteNameClean;
			else
				title = "Beldelin";
			break;
		}

		// Passing a null setting in the streams state yields the title "Beldelin".
		setTitle(title);
	}
}
