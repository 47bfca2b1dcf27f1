/*
 * Shows a bar of four tab buttons with unread-count badges, and shows it only while the current
 * site has a logged-in account. The fragment registers with the main activity in onCreate to hear
 * about state and site changes. It also registers with the account and notification singletons
 * between onResume and onPause, and those callbacks all lead into checkLoginStatus or
 * setBadgeValues. Button taps go through requestState, which forwards to the activity only when
 * the state differs; the activity's state callback then highlights the matching button through
 * setActiveButton. slideUp animates the bar back to its resting offset, and the animator callbacks
 * track whether an animation is running.
 */
package dk.beldelin.app.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.enums.MainActivityState;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.ViewHelper;
import dk.beldelin.app.interfaces.IMainActivity;
import dk.beldelin.app.interfaces.IMainActivityStateChangeListener;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.notifications.NotificationCount;
import dk.beldelin.app.views.BeldelinListView;

public class NotificationsBarFragment extends BaseFragment implements View.OnClickListener, NotificationController.NotificationControllerListener, AccountService.AccountServiceListener, Animator.AnimatorListener, IMainActivityStateChangeListener
{
	/**
	 * Null until onCreateView runs; checkLoginStatus, setBadgeValues and slideUp all dereference
	 * it, so they need the view to exist.
	 */
	public ViewHolder mViewHolder;
	/**
	 * Set only by siteChanged; while it is null, checkLoginStatus hides the bar and setBadgeValues
	 * leaves the badges untouched.
	 */
	public SiteSetting mSiteSetting;
	public IMainActivity mainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get local reference to main activity
		mainActivity = (IMainActivity) getActivity();
		// Registration is paired with removeListener in onDestroy, so the state and site callbacks
		// follow the fragment's lifetime rather than its view's.
		mainActivity.addListener(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mainActivity.removeListener(this);
		mainActivity = null;
	}

	/**
	 * Flipped by onAnimationStart and onAnimationEnd; together with animationDirection it lets
	 * slideUp skip starting a second animation in the same direction.
	 */
	public boolean animating = false;
	public BeldelinListView.ScrollDirection animationDirection = BeldelinListView.ScrollDirection.Up;
	public void slideUp()
	{
		BeldelinListView.ScrollDirection direction = BeldelinListView.ScrollDirection.Up;
		// A hidden bar is not animated at all, so a logged-out state never starts an animator.
		if (mViewHolder.view.getVisibility() == View.GONE)
			return;
		if (animating && animationDirection == direction)
			return;

		final View container = mViewHolder.view;
		// Animates from wherever the bar currently sits to 0, for example translationY 120 down to
		// 0 over 300 ms, so a partly moved bar finishes the remaining distance.
		ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY", container.getTranslationY(), 0);
		animator.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.decelerate_cubic));
		animator.setDuration(300);
		animator.addListener(this);
		// Recorded before start so a slideUp call arriving while this runs sees the matching
		// direction and returns early.
		animationDirection = direction;
		animator.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_notificationsbar, container, false);
		mViewHolder = new ViewHolder(rootView);

		// Each label is an icon string built by Helper from a code, and this fragment is the click
		// listener; onClick tells the four buttons apart by view id.
		mViewHolder.btnStreams.setText(Helper.getSpannableIconString("f00b", "", getActivity()));
		mViewHolder.btnStreams.setOnClickListener(this);

		mViewHolder.btnPrivateMessages.setText(Helper.getSpannableIconString("f0e0", "", getActivity()));
		mViewHolder.btnPrivateMessages.setOnClickListener(this);

		mViewHolder.btnNotifications.setText(Helper.getSpannableIconString("f024", "", getActivity()));
		mViewHolder.btnNotifications.setOnClickListener(this);

		mViewHolder.btnGroupNotifications.setText(Helper.getSpannableIconString("f0c0", "", getActivity()));
		mViewHolder.btnGroupNotifications.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Add listeners
		checkLoginStatus();
		// Both additions are undone in onPause, so callbacks arrive only while the fragment is
		// resumed.
		AccountService.getInstance().mListeners.add(this);
		NotificationController.getInstance().mListeners.add(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Remove listeners
		AccountService.getInstance().mListeners.remove(this);
		NotificationController.getInstance().mListeners.remove(this);
	}

	public final void checkLoginStatus()
	{
		if (mSiteSetting != null && isLoggedIn(mSiteSetting.siteId))
		{
			mViewHolder.view.setVisibility(View.VISIBLE);
			// Cached counts are shown at once, then the controller is asked to update;
			// onNotificationCountsChanged re-runs setBadgeValues whenever the controller reports a
			// change.
			setBadgeValues();
			NotificationController.getInstance().updateNotificationCounts();
			slideUp();
		}
		else
		{
			// Setting GONE also makes later slideUp calls return immediately.
			mViewHolder.view.setVisibility(View.GONE);
			hideAllBadges();
		}
	}

	public final void hideAllBadges()
	{
		// INVISIBLE rather than GONE keeps each badge's layout space, so the buttons do not shift
		// when counts appear or vanish.
		mViewHolder.textViewPrivateMessagesBadge.setVisibility(View.INVISIBLE);
		mViewHolder.textViewNotificationsBadge.setVisibility(View.INVISIBLE);
		mViewHolder.textViewGroupNotificationsBadge.setVisibility(View.INVISIBLE);
	}

	@Override
	public void stateChanged(MainActivityState state)
	{
		// Any state other than these four leaves the current highlight as it is.
		switch(state)
		{
			case Streams:
				setActiveButton(mViewHolder.btnStreams);
				break;
			case Notifications:
				setActiveButton(mViewHolder.btnNotifications);
				break;
			case GroupNotifications:
				setActiveButton(mViewHolder.btnGroupNotifications);
				break;
			case PrivateMessages:
				setActiveButton(mViewHolder.btnPrivateMessages);
				break;
		}
	}

	@Override
	public void siteChanged(SiteSetting nextSite)
	{
		mSiteSetting = nextSite;
		checkLoginStatus();
	}

	@Override
	public void onAccountAdded(Account account)
	{
		// Changed account
		checkLoginStatus();
	}

	@Override
	public void onAccountRemoved(int siteId)
	{
		// Removed an account
		checkLoginStatus();
		// After an account is removed the activity is sent back to Streams unless it is already
		// there.
		if (mainActivity.getState() != MainActivityState.Streams)
		{
			requestState(MainActivityState.Streams);
		}
	}

	@Override
	public void onAccountInvalidated(SiteSetting siteSetting)
	{
		checkLoginStatus();
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		animating = true;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		animating = false;
	}

	/**
	 * On Android, cancelling an animator also delivers onAnimationEnd, so animating is still reset
	 * even though this callback does nothing.
	 */
	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnStreams:
				requestState(MainActivityState.Streams);
				break;
			case R.id.btnPrivateMessages:
				requestState(MainActivityState.PrivateMessages);
				break;
			case R.id.btnNotifications:
				requestState(MainActivityState.Notifications);
				break;
			case R.id.btnGroupNotifications:
				requestState(MainActivityState.GroupNotifications);
				break;
		}
	}

	public void setActiveButton(TextView view)
	{
		// Highlights the given button and mutes the other three; the id checks keep the given one
		// from being reset. Example: passing btnNotifications gives Streams, PrivateMessages and
		// GroupNotifications background 0 and the muted color.
		ViewHelper.setBackgroundForView(view, R.drawable.notificationbar_active);
		view.setTextColor(getResources().getColor(R.color.stream_bottom_panel_font));

		int id = view.getId();
		if (id != R.id.btnStreams)
		{
			ViewHelper.setBackgroundForView(mViewHolder.btnStreams, 0);
			mViewHolder.btnStreams.setTextColor(getResources().getColor(R.color.muted));
		}
		if (id != R.id.btnPrivateMessages)
		{
			ViewHelper.setBackgroundForView(mViewHolder.btnPrivateMessages, 0);
			mViewHolder.btnPrivateMessages.setTextColor(getResources().getColor(R.color.muted));
		}
		if (id != R.id.btnNotifications)
		{
			ViewHelper.setBackgroundForView(mViewHolder.btnNotifications, 0);
			mViewHolder.btnNotifications.setTextColor(getResources().getColor(R.color.muted));
		}
		if (id != R.id.btnGroupNotifications)
		{
			ViewHelper.setBackgroundForView(mViewHolder.btnGroupNotifications, 0);
			mViewHolder.btnGroupNotifications.setTextColor(getResources().getColor(R.color.muted));
		}
	}

	public final void setBadgeValues()
	{
		// With no site selected the badges are left as they are.
		if (mSiteSetting == null)
			return;

		NotificationCount count = NotificationController.getInstance().getNotificationCount(mSiteSetting.siteId);
		// A null count means the controller has nothing for this site, so every badge is hidden.
		if (count == null)
			hideAllBadges();
		else
		{
			// A badge shows only for a positive count: privateMessages 3 shows "3", while 0 or a
			// negative value hides it.
			if (count.privateMessages > 0)
			{
				mViewHolder.textViewPrivateMessagesBadge.setText(String.valueOf(count.privateMessages));
				mViewHolder.textViewPrivateMessagesBadge.setVisibility(View.VISIBLE);
			}
			else
				mViewHolder.textViewPrivateMessagesBadge.setVisibility(View.INVISIBLE);

			if (count.generalNotifications > 0)
			{
				mViewHolder.textViewNotificationsBadge.setText(String.valueOf(count.generalNotifications));
				mViewHolder.textViewNotificationsBadge.setVisibility(View.VISIBLE);
			}
			else
				mViewHolder.textViewNotificationsBadge.setVisibility(View.INVISIBLE);

			if (count.groupMessages > 0)
			{
				mViewHolder.textViewGroupNotificationsBadge.setText(String.valueOf(count.groupMessages));
				mViewHolder.textViewGroupNotificationsBadge.setVisibility(View.VISIBLE);
			}
			else
				mViewHolder.textViewGroupNotificationsBadge.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onNotificationCountsChanged()
	{
		setBadgeValues();
	}

	/**
	 * Holds the root view and the seven child views, looked up once per onCreateView.
	 */
	public class ViewHolder
	{
		public View view;
		public TextView btnStreams, btnPrivateMessages, btnNotifications, btnGroupNotifications;
		public TextView textViewPrivateMessagesBadge;
		public TextView textViewGroupNotificationsBadge;
		public TextView textViewNotificationsBadge;

		public ViewHolder(View view)
		{
			this.view = view;
			btnStreams = (TextView) view.findViewById(R.id.btnStreams);
			btnPrivateMessages = (TextView) view.findViewById(R.id.btnPrivateMessages);
			btnNotifications = (TextView) view.findViewById(R.id.btnNotifications);
			btnGroupNotifications = (TextView) view.findViewById(R.id.btnGroupNotifications);

			textViewPrivateMessagesBadge = (TextView) view.findViewById(R.id.textViewPrivateMessagesBadge);
			textViewNotificationsBadge = (TextView) view.findViewById(R.id.textViewNotificationsBadge);
			textViewGroupNotificationsBadge = (TextView) view.findViewById(R.id.textViewGroupNotificationsBadge);
		}
	}

	public void requestState(MainActivityState state)
	{
		// Skips forwarding when the activity is already in the requested state, so repeated taps
		// on the active tab do nothing.
		if (state == mainActivity.getState())
			return;
		mainActivity.requestState(state);
	}
}
