/*
 * Shows one stream type as an endless list inside the pager that StreamsFragment hosts, with
 * optional category tabs and a status update input added as list headers. onCreate picks the
 * category list from the active site setting by stream type. onCreateView builds the headers and
 * loads the first category. Tab changes, pull to refresh and page activation drive the shared
 * StreamListAdapter, whose banners load only while the parent reports this stream as its current
 * page. Like toggles and new status posts go out as requests, and their results are written back
 * into the adapter's items.
 */
package dk.beldelin.app.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.InfiniteScrollAdapter;
import dk.beldelin.app.adapters.SimpleStreamItemAdapter;
import dk.beldelin.app.adapters.StreamListAdapter;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.InputDialog;
import dk.beldelin.app.helpers.BannerHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.Category;
import dk.beldelin.app.model.dto.common.LikeArea;
import dk.beldelin.app.model.dto.common.ToggleLike;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.dto.stream.StreamType;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.model.local.ui.Tab;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostToggleLikeRequest;
import dk.beldelin.app.net.requests.add.PostStatusMessageRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.AsyncImageView;
import dk.beldelin.app.views.BeldelinTabs;

import java.util.ArrayList;
import java.util.List;

public class StreamListFragment extends BeldelinListFragment<SimpleStreamItem> implements SimpleStreamItemAdapter.StreamListAdapterInteractionListener, BeldelinNetTaskDelegate, BeldelinTabs.OnTabChangedListener<Category>, View.OnClickListener, InputDialog.InputDialogCallback {
	public static final String TAG = StreamListFragment.class.getSimpleName();
	public AsyncImageView mImageViewUser;
	public StreamType mStreamType;
	public List<Category> mCategories;
	public StreamListAdapter mAdapter;
	
	/**
	 * Creates the adapter on first call and reuses it after that. Banner loading starts enabled
	 * only when the parent pager's current page shows this stream type, so the parent must be a
	 * StreamsFragment whose pager is already set up.
	 */
	public InfiniteScrollAdapter<SimpleStreamItem> getAdapter()
	{
		if(mAdapter == null)
		{
			mAdapter = new StreamListAdapter(mStreamType, this, this, SiteSettingsDataController.getInstance().getActiveSiteSetting(), getActivity().getLayoutInflater());
			StreamsFragment parent = (StreamsFragment) getParentFragment();
			mAdapter.setAllowLoadBanners(parent.isActiveStream(mStreamType));
		}
		return mAdapter;
	}

	public void onClick(View v)
	{
		int sid = SiteSettingsDataController.getInstance().getActiveSiteId();
		if(isLoggedIn(sid))
		{
			InputDialog dialog = InputDialog.newInstance(true, getStringSafe(R.string.stream_statsupdate_input_hint), false);
			// Limits the status text to 140 characters through the dialog's arguments; the dialog
			// reports back through onSubmitInput because it is given this fragment as its
			// callback.
			dialog.getArguments().putInt("MaxLength", 140);
			dialog.mCallbacks = this;
			dialog.show(getFragmentManager(), "input");
		}
		else
		{
			requestLoginActivity(sid);
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The "type" argument selects the stream; any type other than 0 to 5 gets an empty
		// category list, so onCreateView adds no tabs and loads with category id -1.
		mStreamType = new StreamType(getArguments().getInt("type"));
		switch(mStreamType.streamType) {
			case 5 :
				mCategories = SiteSettingsDataController.getInstance().getActiveSiteSetting().videoCategories;
				break;
			case 3 :
				mCategories = SiteSettingsDataController.getInstance().getActiveSiteSetting().photoAlbumCategories;
				break;
			case 4 :
				mCategories = SiteSettingsDataController.getInstance().getActiveSiteSetting().classifiedCategories;
				break;
			case 2 :
				mCategories = SiteSettingsDataController.getInstance().getActiveSiteSetting().forumCategories;
				break;
			case 0 :
				mCategories = SiteSettingsDataController.getInstance().getActiveSiteSetting().streamCategories;
				break;
			case 1 :
				mCategories = SiteSettingsDataController.getInstance().getActiveSiteSetting().galleryCategories;
				break;
			default : 
				mCategories = new ArrayList<>();
				break;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// stream type 6 shows the status update input above the list
		if(mStreamType.streamType == 6)
		{
			View statusPostInputView = getLayoutInflater().inflate(R.layout.view_statusupdate_input, null, false);
			statusPostInputView.findViewById(R.id.editText).setOnClickListener(this);
			mImageViewUser = (AsyncImageView) statusPostInputView.findViewById(R.id.imageViewUser);
			mListView.addHeaderView(statusPostInputView, null, false);
		}

		// One tab per category, in list order; the tab titled exactly "Populært" gets an icon and
		// a color, all others show only their title.
		if(mCategories.size() > 0)
		{
			BeldelinTabs<Category> tabs = new BeldelinTabs<>(getActivity());
			
			List<Tab<Category>> tabList = new ArrayList<>(mCategories.size());
			for (int i = 0; i < mCategories.size(); i++)
			{
				Category category = mCategories.get(i);
				Tab<Category> newTab = new Tab<>(category, category.name);
				if(newTab.title.equals("Populært"))
				{
					newTab.icon = "f06d";		// popular fa-fire
					newTab.iconColorResId = R.color.rejected;
				}
				tabList.add(newTab);
			}
			tabs.setItems(tabList);
			tabs.setTabChangedListener(this);

			// Both header views are added before setAdapter is called, which ListView requires on
			// older platform versions.
			mListView.addHeaderView(tabs, null, false);

			// Starts on the first category, matching the category id set on the adapter just
			// below.
			tabs.setActiveTab(mCategories.get(0));
		}

		mListView.setAdapter(getAdapter());

		Category category = null;
		if (mCategories.size() > 0)
			category = mCategories.get(0);
		
		// With no categories the adapter is given -1 as its category id.
		mAdapter.mCategoryId = category != null ? category.id : -1;
		mAdapter.clearAndLoad();
		
		return view;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Ad views are destroyed only if the adapter was ever created.
		if(mAdapter != null)
			mAdapter.mAdapter.destroyAdViews();
	}

	public void onItemClick(AdapterView<?> listView, View view, int position, long id)
	{
		// List positions count header views, so they are subtracted to index the adapter; with the
		// status input and tabs shown, a tap at position 2 reads item 0.
		int headers = mListView.getHeaderViewsCount();
		position -= headers;
		SimpleStreamItem item = getAdapter().getItem(position);
		int activeSiteId = SiteSettingsDataController.getInstance().getActiveSiteId();
		Helper.StartVipActivityOfPresentationType(getActivity(), item.type, item.id, activeSiteId);
	}

	public void onLikeClicked(SimpleStreamItem item)
	{
		int sid = PersistentDataController.getInstance().getActiveSiteId();
		Account account = getAccount(sid);
		if(account != null)
		{
			// Sends the opposite of the item's current liked state, so the same call both likes
			// and unlikes; without an account the user is sent to log in instead.
			PostToggleLikeRequest request = new PostToggleLikeRequest(account, item.id, new LikeArea(7), !item.alreadyLiked, sid);
			request.execute(this);
		}
		else
		{
			requestLoginActivity(sid);
		}
	}

	@Override
	public void onLoadError(Exception e)
	{
		// No-op
	}
	
	@Override
	public void onRequestFailed(BeldelinRequest request, Exception e)
	{
	}

	@Override
	public void onRequestFinished(BeldelinRequest request, Object result)
	{
		// Finds the item whose adapter id equals the request tag and copies the returned liked
		// flag and like count onto it; the loop stops at the first match.
		ToggleLike toggleLike = (ToggleLike)result;
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++)
		{
			long id = mAdapter.getItemId(i);
			if(id == request.getTag())
			{
				SimpleStreamItem streamItem = mAdapter.getItem(i);
				streamItem.alreadyLiked = toggleLike.alreadyLiked;
				streamItem.likeCount = toggleLike.likeCount;
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(mAdapter != null)
			mAdapter.onPause();
	}

	@Override
	public void onRefresh()
	{
		getAdapter().refresh();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(mImageViewUser != null)
		{
			int sid = SiteSettingsDataController.getInstance().getActiveSiteId();
			Account account = getAccount(sid);
			if(account != null)
				mImageViewUser.setRoundImage(account.picturePath);
			else
				mImageViewUser.setRoundImage(R.drawable.nophotoprofile);
		}
		
		// The adapter resumes only while this stream is the pager's current page; other pages stay
		// paused until setActive(true).
		if(mAdapter != null && ((StreamsFragment)getParentFragment()).isActiveStream(mStreamType))
			mAdapter.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStateChanged(int state)
	{
		// category 2 is the follow stream, which stays empty without followed content or login
		if (state == 4 && mAdapter.mCategoryId == 2 && mAdapter.getCount() == 0)
		{
			int sid = SiteSettingsDataController.getInstance().getActiveSiteId();
			if(isLoggedIn(sid))
			{
				mLoadingSpinner.setVisibility(View.GONE);
				mTextViewFooter.setVisibility(View.VISIBLE);
				mTextViewFooter.setText(R.string.nocontentfromfollow);
			}
			else
			{
				mLoadingSpinner.setVisibility(View.GONE);
				mTextViewFooter.setVisibility(View.VISIBLE);
				mTextViewFooter.setText(R.string.logintoviewfollowcontent);
			}
			
			if(mPullToRefreshLayout != null)
				mPullToRefreshLayout.setRefreshing(false);
		}
		else
		{
			super.onStateChanged(state);
		}
	}
	
	@Override
	public void onStateChanging(int oldState, int newState)
	{
		// Tracks a scroll load only past the first page: with a page size of 20, a count of 40 is
		// tracked and a count of 20 is not.
		if (oldState == 3 && newState == 0)
		{
			if(mAdapter.getCount() > mAdapter.mPageSize)
			{
				String action = String.format("Indlæs nye items i %s", mStreamType.getTitle());
				TrackingHelper.trackEvent(BeldelinApplication.instance, "Streams", "Scroll", action);
			}
		}
	}

	// used when posting new stats
	public BeldelinNetTaskDelegate<SimpleStreamItem> postStatusUpdateListener = new BeldelinNetTaskDelegate<SimpleStreamItem>()
	{
		@Override
		public void onRequestFailed(BeldelinRequest request, Exception e)
		{
			handleApiException(e);
		}

		@Override
		public void onRequestFinished(BeldelinRequest request, SimpleStreamItem newSimpleStreamItem)
		{
			// A successful post is inserted at index 0 so it appears at the top of the loaded
			// items without reloading.
			getAdapter().mDataItems.add(0, newSimpleStreamItem);
			getAdapter().notifyDataSetChanged();
			
			TrackingHelper.trackEvent(BeldelinApplication.instance, "Oprettet content", "StatusBesked", "");
		}
	};

	public void onTabChangedTo(Tab<Category> tab)
	{
		// Switching tabs replaces the adapter's category and reloads the list from the start.
		mAdapter.mCategoryId = tab.item.id;
		mAdapter.clearAndLoad();
	}

	@Override
	public void onUserClicked(User user)
	{
		int activeSiteId = SiteSettingsDataController.getInstance().getActiveSiteId();
		Helper.StartUserVipActivity(getActivity(), user.id, activeSiteId);
	}

	/**
	 * Called by StreamsFragment when pages change; has no effect before the adapter exists.
	 */
	public void setActive(boolean active)
	{
		if(mAdapter != null)
		{
			mAdapter.setAllowLoadBanners(active);
			if(active)
			{
				mAdapter.onResume();
				// Only the rows currently attached to the list are checked, and rows holding a
				// banner view holder reload their banner for the active site.
				for (int i = 0; i < mListView.getChildCount() ; i++)
				{
					Object tag = mListView.getChildAt(i).getTag();
					if(tag != null && tag instanceof SimpleStreamItemAdapter.BannerViewHolder)
					{
						SimpleStreamItemAdapter.BannerViewHolder bannerViewHolder = (SimpleStreamItemAdapter.BannerViewHolder) tag;
						BannerHelper.loadBanner(bannerViewHolder.mBannerView, SiteSettingsDataController.getInstance().getActiveSiteSetting(), false);
					}
					
				}
			}
			else
			{
				mAdapter.onPause();
			}
		}
	}

	@Override
	public boolean onSubmitInput(String text, boolean isSubscribed, Uri selectedImageUri)
	{
		int sid = SiteSettingsDataController.getInstance().getActiveSiteId();
		Account account = getAccount(sid);
		// The account is looked up again here because the dialog only opens after isLoggedIn
		// passed in onClick.
		PostStatusMessageRequest request = new PostStatusMessageRequest(account, sid, text, selectedImageUri);
		request.execute(postStatusUpdateListener);
		return true;
	}

	@Override
	public boolean onEditComment(int position, String text)
	{
		return false;
	}
}
