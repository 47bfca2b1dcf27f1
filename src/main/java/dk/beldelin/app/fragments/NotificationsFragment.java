/*
 * Lists the notifications of one area for one site in an infinitely scrolling list. newInstance
 * stores the site id and area number in the arguments. onCreate reads them back, records a screen
 * view, clears the controller's received items for that area and updates the matching system
 * notification. onCreateView adds a header spacer and starts loading through the lazily created
 * adapter. The clear menu action posts a request with this fragment as delegate, and on success
 * refreshes both the counts and the list. Tapping a row either opens an in-app screen or, after a
 * confirmation dialog, opens a web page in the browser.
 */
package dk.beldelin.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.add.SendPrivateMessageActivity;
import dk.beldelin.app.adapters.InfiniteScrollAdapter;
import dk.beldelin.app.adapters.NotificationsAdapter;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.IntentHelper;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.notifications.Notification;
import dk.beldelin.app.model.dto.notifications.NotificationArea;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostClearNotificationsRequest;
import dk.beldelin.app.notifications.PrivateMessageNotification;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

public class NotificationsFragment extends BeldelinListFragment implements BeldelinNetTaskDelegate
{
	// Members
	public NotificationsAdapter mAdapter;
	/**
	 * Site whose notifications are listed; read from the arguments in onCreate and passed to the
	 * adapter and to every account and site lookup.
	 */
	public int mSiteId;
	/**
	 * Wraps the area number from the arguments; area 0 is handled as private messages, while 1 and
	 * 2 use the notifications menu.
	 */
	public NotificationArea mNotificationArea;

	// Factory method
	public static NotificationsFragment newInstance(int siteId, int notificationArea)
	{
		// Values go into the arguments bundle, so they are kept when the system recreates the
		// fragment; onCreate reads the same two keys back.
		NotificationsFragment fragment = new NotificationsFragment();
		Bundle args = new Bundle();
		args.putInt("SiteId", siteId);
		args.putInt("NotificationArea", notificationArea);
		fragment.setArguments(args);
		return fragment;
	}



	@Override
	public void onRequestFailed(BeldelinRequest request, Exception e)
	{
		handleApiException(e);
	}

	@Override
	public void onRequestFinished(BeldelinRequest request, Object result)
	{
		// Runs after the clear request succeeds: counts are fetched again and the list is reloaded
		// so both reflect the cleared state.
		NotificationController.getInstance().updateNotificationCounts();
		getAdapter().refresh();
	}

	@Override
	public void onLoadError(Exception e)
	{
		handleApiException(e);
	}

	// Lifecycle
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Needs the bundle built by newInstance; the site id and area must be set before
		// getAdapter can build the adapter.
		Bundle args = getArguments();
		mSiteId = args.getInt("SiteId");
		mNotificationArea = new NotificationArea(args.getInt("NotificationArea"));
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		FragmentActivity activity = getActivity();

		// Track screen
		switch (mNotificationArea.area)
		{
			case 0:
				getSiteSetting(mSiteId);
				TrackingHelper.trackScreenView(BeldelinApplication.instance, activity, "Privatbeskeder");
				NotificationController.getInstance().getReceivedPrivateMessages(mSiteId).clear();
				PrivateMessageNotification.update(BeldelinApplication.instance, mSiteId, false);
				break;
			case 1:
				getSiteSetting(mSiteId);
				TrackingHelper.trackScreenView(BeldelinApplication.instance, activity, "H\u00e6ndelser");
				NotificationController.getInstance().getReceivedNotifications(mSiteId).clear();
				Helper.updateNewCommentNotification(BeldelinApplication.instance, mSiteId, false);
				break;
			case 2:
				getSiteSetting(mSiteId);
				TrackingHelper.trackScreenView(BeldelinApplication.instance, activity, "Gruppeemner");
				NotificationController.getInstance().getReceivedNotifications(mSiteId).clear();
				Helper.updateNewCommentNotification(BeldelinApplication.instance, mSiteId, false);
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clearing first stops items from a previous inflation being duplicated; area 0 gets the
		// private-message menu, every other area the notifications menu, and all areas get the
		// global menu.
		menu.clear();
		if (mNotificationArea.area == 0)
			inflater.inflate(R.menu.notification_privatemessages, menu);
		else
			inflater.inflate(R.menu.notifications, menu);
		inflater.inflate(R.menu.global, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_send_privatemessage)
		{
			Activity activity = getActivity();

			Intent intent = new Intent(activity, SendPrivateMessageActivity.class);
			intent.putExtra("SiteId", mSiteId);
			activity.startActivity(intent);
			return true;
		}
		if (item.getItemId() == R.id.action_clear_notifications)
		{
			// Clear notifications
			new PostClearNotificationsRequest(getAccount(mSiteId), mSiteId, mNotificationArea).execute(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Add header
		View header = new View(getActivity());
		// The empty header is as tall as the action bar, so the first row starts below the action
		// bar; passing false to addHeaderView makes the header unselectable.
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight()));
		mListView.addHeaderView(header, null, false);

		mListView.setAdapter(getAdapter());
		// Starts the first page load as soon as the adapter is attached.
		getAdapter().clearAndLoad();

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onRefresh()
	{
		getAdapter().refresh();
	}

	// Listview
	@Override
	public void onItemClick(AdapterView parent, View view, final int position, long id)
	{
		// The position includes the header row, so the header count is subtracted. Example: with
		// one header, tapping position 1 gives adapter item 0.
		final Notification notification = mAdapter.getItem(position - mListView.getHeaderViewsCount());

		// Direct v.i.p on VIP activity?
		Intent vipIntent = IntentHelper.getVipIntentFromNotificationType(getActivity(), notification);
		// When an in-app screen exists the row is marked viewed, and notifyDataSetChanged redraws
		// it.
		if (vipIntent != null)
		{
			Helper.StartActivityWithSlideUpAnimation(getActivity(), vipIntent);
			notification.isViewed = true;
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			// Find account
			final Account account = getAccount(mSiteId);
			// Without an account for the site the tap does nothing.
			if (account == null)
				return;

			// Open in browser
			String url = String.format("https://%s/notification/redirect/%d?token=%s&source=2", getSiteSetting(mSiteId).siteAddress, notification.id, account.token);
			final Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			ConfirmDialog dialog = ConfirmDialog.newInstance(String.format("Denne funktion er endnu ikke tilg\u00e6ngelig her i app'en. G\u00e5 til mobilt website?", getSiteSetting(mSiteId).siteNameClean), new ConfirmDialog.ConfirmDialogListener()
			{
				@Override
				public void confirmDialogClosed(boolean result)
				{
					if (result)
						startActivity(externalIntent);
				}
			});
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(dialog, "confirmleaveapp");
			// Allowing state loss means the commit does not throw if the activity has already
			// saved its state.
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public InfiniteScrollAdapter<Notification> getAdapter()
	{
		// Created on first use so onCreateView, onRefresh and the request callbacks all share one
		// adapter; it reads mSiteId and mNotificationArea, so it is only valid after onCreate.
		if (mAdapter == null)
			mAdapter = new NotificationsAdapter(getActivity().getLayoutInflater(), this, 20, mSiteId, mNotificationArea);
		return mAdapter;
	}
}
