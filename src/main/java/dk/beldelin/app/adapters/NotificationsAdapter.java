/*
 * Shows notifications for one site and area in a paging list and fetches them itself, acting as
 * the network delegate. requestLoad asks for the first page with a cursor of 0, and
 * requestLoadMore passes the last item's timestamp. Both hand their results to onRequestFinished
 * or onRequestFailed. A finished request tagged 2 replaces the held items and any other appends
 * them, then setLoading is told whether the page came back short. getListItemView renders each
 * entry of mDataItems into a recycled row.
 */
package dk.beldelin.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.notifications.Notification;
import dk.beldelin.app.model.dto.notifications.NotificationArea;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.GetNotificationsRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.AsyncImageView;

import java.util.List;

public class NotificationsAdapter extends InfiniteScrollAdapter<Notification> implements BeldelinNetTaskDelegate
{
	/**
	 * Selects both the account fetched from AccountService and the site sent with each request, so
	 * a change only affects later loads.
	 */
	public int mSiteId;
	/**
	 * Only its area field is read, once per request.
	 */
	public NotificationArea mNotificationArea;
	
	/**
	 * Caches the row's subviews in the view tag so findViewById runs once per inflated row rather
	 * than on every bind.
	 */
	public class ViewHolder
	{
		public TextView textViewType;
		public TextView textViewTitle;
		public TextView textViewDescription;
		public TextView textViewDate;
		public AsyncImageView imageView;

		public ViewHolder(View view)
		{
			textViewType = (TextView)view.findViewById(R.id.textViewType);	
			textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
			textViewDescription = (TextView)view.findViewById(R.id.textViewDescription);
			textViewDate = (TextView)view.findViewById(R.id.textViewDate);
			imageView = (AsyncImageView) view.findViewById(R.id.imageView);
		}
	}
	
	public NotificationsAdapter(LayoutInflater layoutInflater, InfiniteScrollAdapterListener delegate, int pageSize, int siteId, NotificationArea notificationArea)
	{
		super(delegate, pageSize, layoutInflater);
		
		this.mSiteId = siteId;
		this.mNotificationArea = notificationArea;
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the notification's own id, so ids stay stable as later pages are appended.
		return mDataItems.get(position).id;
	}

	@Override
	public View getListItemView(int position, View view, ViewGroup viewGroup)
	{	
		Notification item = mDataItems.get(position);
		ViewHolder holder;
		
		if (view == null)
		{
			view = mLayoutInflater.inflate(R.layout.listitem_notification, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		
		// Read back from the tag for both freshly inflated and recycled rows, since the branch
		// above only stores it.
		holder = (ViewHolder)view.getTag();
		holder.textViewType.setText(item.typeDescription);
		holder.textViewTitle.setText(item.title);
		holder.textViewDescription.setText(item.text);
		
		// Both states set a color because rows are recycled; setting only one would leave the
		// previous item's color on a reused view.
		if (item.isViewed)
			view.setBackgroundColor(getColor(R.color.notifications_read));
		else
			view.setBackgroundColor(getColor(R.color.notifications_unread));
		
		// Both branches act on the image view, so a recycled row is dealt with whether or not the
		// new item has a picture.
		if (!Helper.isNullOrWhitespace(item.pictureUrl))
			holder.imageView.setRoundImage(item.pictureUrl);
		else
			holder.imageView.cancelWork();
		
		holder.textViewDate.setText(DateHelper.getPrettyDate(item.timestamp));
		
		return view;
	}

	/**
	 * mDataItems is left untouched, so rows from earlier pages stay shown after a failed load.
	 */
	@Override
	public void onRequestFailed(BeldelinRequest request, Exception error)
	{
		// Let superclass finish.
		setLoading(false, true, false);
		
		// Tell listener load failed.
		fireOnLoadError(error);
	}

	@Override
	public void onRequestFinished(BeldelinRequest request, Object responseObject)
	{
		// Unchecked cast; the response object must be a list of Notification.
		List<Notification> result = (List<Notification>) responseObject;
		
		// Initialization request?
		if(request.getTag() == 2)
		{
			mDataItems.clear();
		}
		
		// Items are added and the list refreshed before setLoading; its last argument flags a
		// short page, e.g. with mPageSize 20 a reply of 7 gives true and a reply of exactly 20
		// gives false.
		mDataItems.addAll(result);
		notifyDataSetChanged();

		// Superclass should finish.
		setLoading(false, false, (result.size() < mPageSize));
	}

	/**
	 * Starts from cursor 0, meaning no last item; loadType is passed on to the request unchanged.
	 */
	@Override
	public void requestLoad(int loadType)
	{
		// Get account for siteId.
		Account account = AccountService.getInstance().getAccount(mSiteId);
		
		// Create request.
		GetNotificationsRequest request = new GetNotificationsRequest(account, mSiteId, mNotificationArea.area, mPageSize, 0l, loadType);
		

		// Execute.
		request.execute(this);		
	}

	/**
	 * lastItem must not be null, since its timestamp is read directly; page size and area match
	 * requestLoad so pages line up.
	 */
	@Override
	public void requestLoadMore(Notification lastItem, int loadType)
	{
		// The last item's timestamp is the cursor for the next page.
		
		// Get account for siteId.
		Account account = AccountService.getInstance().getAccount(mSiteId);
		
		// Create request.
		GetNotificationsRequest request = new GetNotificationsRequest(account, mSiteId, mNotificationArea.area, mPageSize, lastItem.timestamp, loadType);
		
		// Execute.
		request.execute(this);
	}
}
