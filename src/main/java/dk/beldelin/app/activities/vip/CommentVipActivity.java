/*
 * Base activity for a content page whose list of comments sits below the content. setContentView
 * builds the list with the subclass layout as its first header, and initCommentInput then adds the
 * comments header, the input fragment, the empty-state footer, the banner footer and the adapter,
 * so it must run after setContentView. Posting, editing and liking change the adapter at once,
 * then send a request whose delegate finds the comment by the request tag and either confirms or
 * reverts the change. Subclasses report loaded data through setData and onItemReceived.
 */
package dk.beldelin.app.activities.vip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.BaseAdapter;
import dk.beldelin.app.adapters.CommentAdapter;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.dialogs.InputDialog;
import dk.beldelin.app.fragments.vip.CommentInputFragment;
import dk.beldelin.app.fragments.vip.VipBottomBannerFragment;
import dk.beldelin.app.fragments.vip.VipImageFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.LikeArea;
import dk.beldelin.app.model.dto.common.ToggleLike;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.model.local.ui.CommentInputInfo;
import dk.beldelin.app.model.local.ui.CommentState;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostCommentRequest;
import dk.beldelin.app.net.requests.PostDeleteCommentRequest;
import dk.beldelin.app.net.requests.PostEditCommentRequest;
import dk.beldelin.app.net.requests.PostToggleLikeRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.BeldelinParallaxListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CommentVipActivity extends VipActivity implements CommentAdapter.CommentAdapterListener,
        SwipeRefreshLayout.OnRefreshListener, PopupMenu.OnMenuItemClickListener, InputDialog.InputDialogCallback,
        BaseAdapter.AdapterDataChangedListener {
	/**
	 * Assigned in setContentView; pulling it calls onRefresh, and setData stops its indicator.
	 */
	public SwipeRefreshLayout			mPullToRefreshLayout;
	/**
	 * Passed to the CommentAdapter constructor in initCommentInput.
	 */
	public List<Comment>					mComments					= new ArrayList<Comment>();
	public CommentAdapter				mAdapter;
	public BeldelinParallaxListView		mListView;
	public CommentInputFragment			mCommentInputFragment;
	/**
	 * Last orientation reported by the sensor listener; it starts as portrait, so the first
	 * landscape reading triggers orientationChanged.
	 */
	public int								currentOrientation			= Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Set by initCommentInput; its type number chooses menu items, the like area, where a new
	 * comment is placed and who may delete.
	 */
	public CommentType					mCommentType;
	public OrientationEventListener		orientationEventListener;
	/**
	 * Filled in onCommentActionsClicked with one entry per popup item, so onMenuItemClick can find
	 * the comment the popup was opened for.
	 */
	public Map<MenuItem, Comment>			CommentActionsMap			= new HashMap<MenuItem, Comment>();
	public TextView						textViewCommentsHeader;
	/**
	 * Empty-state footer that checkCommentCount either shows or removes.
	 */
	public View							mNoCommentsView;
	public ProgressBar						mLoadingSpinner;

	/**
	 * When false, onCreateOptionsMenu skips the page menu and defers to the superclass.
	 */
	public abstract boolean hasData();

	/**
	 * Put into the share intent and copied to the clipboard by the copy menu item.
	 */
	public abstract String getShareUrl();

	/**
	 * Compared with the logged-in user id so the content owner may delete comments when the
	 * comment type is 0.
	 */
	public abstract int getOwnerUserId();

	/**
	 * Handles like toggles sent by likeComment; success applies the server's like state and count,
	 * failure reverts the optimistic change.
	 */
	public BeldelinNetTaskDelegate<ToggleLike>	likeRequestHandler			= new BeldelinNetTaskDelegate<ToggleLike>() {
																					@Override
																					public void onRequestFinished(BeldelinRequest<ToggleLike> request,
																							ToggleLike result) {
																						mAdapter.updateLikeInformationForComment(result.itemId, result.alreadyLiked, result.likes,
																								result.likeCount);
																					}

																					@Override
																					public void onRequestFailed(BeldelinRequest<ToggleLike> request, Exception e) {
																						// The tag is looked up as a comment id; if that
																						// comment is no longer in the adapter, only the
																						// error is reported.
																						int commentId = request.getTag();
																						Comment comment = mAdapter.getCommentWithId(commentId);
																						if(comment!=null) {
																							// Undo the optimistic like change
																							int likeCount = comment.likeCount;
																							// Example: an optimistic like raised the count from
																							// 4 to 5 with alreadyLiked true; this gives 4 and
																							// sets the flag to false.
																							if (comment.alreadyLiked)
																								--likeCount;
																							else
																								++likeCount;
																							
																							mAdapter.updateLikeInformationForComment(comment.id,
																									!comment.alreadyLiked, comment.likes, likeCount);
																						}
																						
																						handleApiException(e);
																					}
																				};
	/**
	 * Handles edits sent by onEditComment, whose request tag is the comment id. Both paths call
	 * setReady to end the Editing state; only success merges the server's comment first.
	 */
	public BeldelinNetTaskDelegate<Comment>			editCommentListener
	= new BeldelinNetTaskDelegate<Comment>() {
		@Override
		public void onRequestFinished(BeldelinRequest<Comment> request,
				Comment result) {
			int id = request.getTag();
			Comment commentData = mAdapter.getCommentWithId(id);
			// The comment is used without a null check, so it must still be in the adapter when
			// the response arrives.
			commentData.update(result);					
			commentData.setReady();
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onRequestFailed(BeldelinRequest<Comment> request, Exception e) {
			int id = request.getTag();
			Comment commentData = mAdapter.getCommentWithId(id);
			commentData.setReady();
			mAdapter.notifyDataSetChanged();
			handleApiException(e);
		}

	};
	
	
	@Override
	public boolean onEditComment(final int commentId, String newBody) {
		Account account = getAccount(mSiteId);
		Comment commentData = mAdapter.getCommentWithId(commentId);
		commentData.commentStateInfo.commentState = CommentState.Editing;
		PostEditCommentRequest request = new PostEditCommentRequest(account, mSiteId, commentId, newBody, mCommentType, commentId);
		request.execute(editCommentListener);
		
		return true;
	}

	/**
	 * Handles new comments sent by postComment, whose request tag is the placeholder's temporary
	 * id. Success marks the placeholder ready, merges the server's comment, updates the
	 * empty-state footer and records an event.
	 */
	public BeldelinNetTaskDelegate<Comment>	postCommentListener	= new BeldelinNetTaskDelegate<Comment>() {
																@Override
																public void onRequestFinished(
																		BeldelinRequest<Comment> request,
																		Comment result) {
																	int requestTag = request.getTag();
																	Comment commentData = mAdapter
																			.getCommentWithId(requestTag);
																	commentData.setReady();
																	commentData.update(result);
																	mAdapter.notifyDataSetChanged();
																	checkCommentCount();

																	trackEvent("Oprettet content", "Kommentar", mCommentType
																			.toString());

																}

																@Override
																public void onRequestFailed(
																		BeldelinRequest<Comment> request,
																		Exception e) {
																	// The placeholder is fetched before it is removed,
																	// so its body and picture are still available for
																	// the retry dialog.
																	int commentDataId = request
																			.getTag();
																	final Comment comment = mAdapter
																			.getCommentWithId(commentDataId);
																	mAdapter.removeCommentWithId(commentDataId);
																	// Only errors that handleApiException does not
																	// handle offer a retry.
																	boolean handled = handleApiException(e);
																	if (!handled) {
																		ConfirmDialog confirmDialog = ConfirmDialog
																				.newInstance(
																						"Der skete en uventet fejl, vil du pr\u00f8ve igen?",
																						new ConfirmDialog.ConfirmDialogListener() {
																							@Override
																							public void confirmDialogClosed(
																									boolean confirmed) {
																								// A retry posts a new placeholder and reads the
																								// subscription flag from the input fragment as it is
																								// now, not as it was on the first attempt.
																								if (confirmed) {
																									postComment(
																											comment.body,
																											((CommentInputInfo) mCommentInputFragment
																													.getData()).subscriptionInfo.isSubscribed,
																											comment.commentStateInfo.pictureContent);
																								}
																							}
																						});
																		FragmentTransaction ft = getSupportFragmentManager()
																				.beginTransaction();
																		ft.add(confirmDialog, "retrydialog");
																		// Allowing state loss lets the dialog be added even
																		// when the response arrives after the activity has
																		// saved its state.
																		ft.commitAllowingStateLoss();
																	}
																}

															};

	/**
	 * Requires mListView from setContentView. Headers end up as the content layout, then the
	 * comments header, then the input when scrollToList is set. Footers are the input when
	 * scrollToList is not set, then the empty view, then the banner.
	 */
	public void initCommentInput(boolean scrollToList, CommentType commentType) {
		mCommentType = commentType;
		// Add the comment input's container
		final FrameLayout commentInputContainer = new FrameLayout(this);

		View commentsHeaderView = getLayoutInflater().inflate(R.layout.view_vip_comments_header, null);
		textViewCommentsHeader = (TextView) commentsHeaderView.findViewById(R.id.textViewCommentsHeader);
		mListView.addHeaderView(commentsHeaderView, null, false);

		if (scrollToList)
		{
			mListView.addHeaderView(commentInputContainer, null, false);
		} else {
			mListView.addFooterView(commentInputContainer, null, false);
		}

		mNoCommentsView = getLayoutInflater().inflate(R.layout.view_empty_comment_list, null);
		mListView.addFooterView(mNoCommentsView);

		// The container needs this id before the fragment transaction can place the input fragment
		// into it.
		commentInputContainer.setId(R.id.comment_input_fragment);
		mCommentInputFragment = new CommentInputFragment();
		mCommentInputFragment.setArguments(new Bundle());
		getSupportFragmentManager().beginTransaction().add(commentInputContainer.getId(), mCommentInputFragment).commit();

		mAdapter = new CommentAdapter(mComments, mItemId, mCommentType, mSiteId, this, getLayoutInflater(),
				getSiteSetting());
		mAdapter.setDataChangedListener(this);
		
		VipBottomBannerFragment bannerFragment = new VipBottomBannerFragment();
		FrameLayout bannerLayout = new FrameLayout(this);
		bannerLayout.setId(R.id.vip_banner_bottom);
		mListView.addFooterView(bannerLayout);
		getSupportFragmentManager().beginTransaction().add(R.id.vip_banner_bottom, bannerFragment).commit();

		// Headers and footers are added before setAdapter, because on older Android versions
		// ListView refuses addHeaderView once an adapter is set.
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The angle is in degrees. Bands of 15 degrees either side of 90 and 270 mean landscape,
		// and bands around 0/360 and 180 mean portrait. Angles between the bands keep the current
		// state, so a reading of 80 switches to landscape while 40 changes nothing. The unknown
		// value -1 falls in no band.
		orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {

			@Override
			public void onOrientationChanged(int orientation) {
				if ((orientation >= 75 && orientation <= 105) || (orientation >= 255 && orientation <= 285)) {
					if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE)

					{
						currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
						orientationChanged(Configuration.ORIENTATION_LANDSCAPE);
					}
				} else if ((orientation >= 345 && orientation <= 360) || (orientation >= 0 && orientation <= 15)
						|| (orientation >= 165 && orientation <= 195)) {
					if (currentOrientation != Configuration.ORIENTATION_PORTRAIT)

					{
						currentOrientation = Configuration.ORIENTATION_PORTRAIT;
						orientationChanged(Configuration.ORIENTATION_PORTRAIT);
					}
				}
			}

		};
	}

	/**
	 * Only landscape has an effect: the image slider goes full screen when it holds at least one
	 * image.
	 */
	public void orientationChanged(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VipImageFragment imageFragment = (VipImageFragment) getSupportFragmentManager().findFragmentById(
					R.id.fragment_imageslider);

			if (imageFragment != null && imageFragment.hasData()
					&& imageFragment.getData().size() > 0) {
				imageFragment.goFullScreen();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Assumes initCommentInput has already set mCommentType whenever hasData is true.
		if (hasData()) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_vip, menu);
			MenuItem overflow = menu.findItem(R.id.overflow);

			ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu
					.findItem(R.id.menu_item_share));

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
			shareIntent.setType("text/plain");
			provider.setShareIntent(shareIntent);

			// Only type 1 keeps the jump to the last comment, and type 5 also loses copy and
			// share.
			if (mCommentType.type != 1)
				overflow.getSubMenu().removeItem(R.id.menu_item_lastcomment);
			if (mCommentType.type == 5)
			{
				overflow.getSubMenu().removeItem(R.id.menu_item_copy);
				overflow.getSubMenu().removeItem(R.id.menu_item_share);
			}

			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is null if initCommentInput never ran.
		if (mAdapter != null) {
			mAdapter.destroyAdViews();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_copy) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Link", getShareUrl());
			clipboard.setPrimaryClip(clip);
			Toast.makeText(this, getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
			return true;
		} else if (item.getItemId() == R.id.menu_item_stack) {
			goToStream();
			return true;
		} else if (item.getItemId() == R.id.menu_item_lastcomment) {
			// getCount includes headers and footers, so this selects the last row, the banner
			// footer. There is no return here, so the superclass also receives the item.
			mListView.setSelection(mListView.getCount() - 1);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		// Reloads the whole item, and the subclass passes the result back through setData.
		requestItem();
	}

	@Override
	public boolean onSubmitInput(String message, boolean isSubscribed, Uri imageUri) {
		postComment(message, isSubscribed, imageUri);
		return true;
	}

	/**
	 * Called by subclasses once the item has loaded. It shows the list, rebuilds the menu so the
	 * hasData branch applies, and clears the stored notification for this item.
	 */
	public void onItemReceived(boolean sendStats) {
		if (sendStats) {
			updateNotificationCounts();
		}
		mPullToRefreshLayout.setVisibility(View.VISIBLE);
		invalidateOptionsMenu();
		NotificationController.getInstance().removeRecievedNotification(mItemId, mSiteId);
	}

	@Override
	public void onUserClicked(User user) {
		Helper.StartUserVipActivity(this, user.id, mSiteId);
	}

	/**
	 * When the adapter is empty, fills the empty text with the page title and shows the footer;
	 * otherwise removes it, and nothing in this class adds it back.
	 */
	public final void checkCommentCount() {
		if (mAdapter.getCount() == 0) {
			TextView emptyTextView = (TextView) mNoCommentsView.findViewById(R.id.textViewNoComments);
			emptyTextView.setText(getString(R.string.vip_comments_empty, getTitle()));
			mNoCommentsView.setVisibility(View.VISIBLE);
		} else {
			mListView.removeFooterView(mNoCommentsView);
		}
	}

	/**
	 * A partial refresh only updates the spinner, the refresh indicator, the banner interval and
	 * the owner id, and leaves the comments untouched.
	 */
	public void setData(List<Comment> commentsList, boolean isSubscribed, long lastSeen,
			int contentOwnerId, int bannerInterval, boolean isPartialRefresh) {
		mLoadingSpinner.setVisibility(View.GONE);
		mAdapter.setBannerInterval(bannerInterval);
		mAdapter.setOwnerUserId(contentOwnerId);
		mPullToRefreshLayout.setRefreshing(false);

		if (!isPartialRefresh) {

			mAdapter.repopulateDataItems(commentsList);
			// When opened from a notification on a subscribed item, the list jumps once to the
			// first comment created after lastSeen. The flag is cleared even if no newer comment
			// exists.
			if (mFromNotification && isSubscribed) {
				for (int i = 0; i < commentsList.size(); i++) {
					if (commentsList.get(i).created > lastSeen) {
						// The list's header rows come before the comments.
						final int index = i + mListView.getHeaderViewsCount();
						// Posting waits until the list has laid out the new data. Example: with 2
						// header rows and the first newer comment at i = 3, row 5 is selected.
						mListView.post(new Runnable() {
							@Override
							public void run() {
								mListView.setSelection(index);
							}
						});
						break;
					}
				}
				mFromNotification = false;
			}
			checkCommentCount();
		}

	}

	@Override
	public void showErrorMessage(Exception e) {
		handleApiException(e);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The sensor listener is active only while the activity is resumed, and onPause disables
		// it.
		orientationEventListener.enable();
	}

	@Override
	public void onPause() {
		super.onPause();
		orientationEventListener.disable();
	}

	/**
	 * Without a logged-in account, this only opens login. The comment type picks the like area,
	 * and types outside 0 to 6 leave it null. The count and the adapter are updated before the
	 * request is sent, and likeRequestHandler reverts them if it fails.
	 */
	public final void likeComment(Comment comment, boolean likeState) {
		Account loggedInAccount = getAccount(mSiteId);
		if (loggedInAccount != null) {
			int commentId = comment.id;
			LikeArea likeArea = null;
			switch (mCommentType.type) {
			case 0:
				likeArea = new LikeArea(1);
				break;
			case 1:
				likeArea = new LikeArea(2);
				break;
			case 2:
				likeArea = new LikeArea(5);
				break;
			case 3:
				likeArea = new LikeArea(3);
				break;
			case 4:
				likeArea = new LikeArea(4);
				break;
			case 5:
				likeArea = new LikeArea(8);
				break;
			case 6:
				likeArea = new LikeArea(25);
				break;

			}
			PostToggleLikeRequest likeRequest = new PostToggleLikeRequest(loggedInAccount, commentId,
					likeArea, likeState, mSiteId);
			int likeCount = comment.likeCount;

			if (likeState) {
				++likeCount;
			} else {
				--likeCount;
			}

			// Stored on the comment itself so the failure handler counts back from this value.
			comment.likeCount = likeCount;

			mAdapter.updateLikeInformationForComment(comment.id, likeState, comment.likes, likeCount);
			likeRequest.execute(likeRequestHandler);

		} else {
			requestLoginActivity(mSiteId);
		}
	}

	/**
	 * Without a logged-in account, this only opens login. The static counter is decremented each
	 * time, so every pending placeholder gets its own id, which doubles as the request tag.
	 */
	public void postComment(String message, boolean isSubscribed, Uri imageUri) {
		Account loggedInAccount = getAccount(mSiteId);
		if (loggedInAccount != null) {
			mCommentInputFragment.setIsSubscribed(isSubscribed);
			int commentDataId = CommentAdapter.CurrentFakeId--;
			Comment commentData = new Comment(commentDataId, this.mItemId, message, imageUri);
			mAdapter.addComment(commentData);
			// These types append new comments at the end, the rest insert them at the top
			int headerOffset = -1;
			switch (mCommentType.type) {
			case 1:
			case 5:
			case 6:
				// Example with 3 header rows: for type 1 with 4 comments, the result is 3 + 3 = 6,
				// the last comment's row. For other types, -1 + 3 = 2, the last header row just
				// above the new top comment.
				headerOffset = mAdapter.getCount() - 1;
				break;
			}

			headerOffset += mListView.getHeaderViewsCount();

			final int index = headerOffset;

			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(index);
				}
			});
			PostCommentRequest postCommentRequest = new PostCommentRequest(loggedInAccount, mSiteId, mItemId, message,
					isSubscribed, mCommentType, imageUri, commentDataId);
			postCommentRequest.execute(postCommentListener);
		} else {
			requestLoginActivity(mSiteId);
		}

	}

	@Override
	public void onImageClicked(final Comment comment) {
		// Opens the full-screen viewer with a one-item list that uses the comment's picture URL
		// for both fields, starting at index 0.
		Helper.StartImageViewFullscreen(this, new ArrayList<Picture>() {
			{
				add(new Picture(comment.pictureUrl, comment.pictureUrl, ""));
			}
		}, 0, mSiteId);
	}

	@Override
	public void onLikeClicked(Comment comment) {
		likeComment(comment, !comment.alreadyLiked);
	}

	@Override
	public void onCommentActionsClicked(Comment comment, View button) {
		PopupMenu popupMenu = new PopupMenu(this, button);
		popupMenu.inflate(R.menu.comment);
		MenuItem likeMenuItem = popupMenu.getMenu().findItem(R.id.action_like);
		if (comment.alreadyLiked) {
			likeMenuItem.setTitle(getString(R.string.menu_comment_unlike));
		}
		Account loggedInAccount = getAccount(mSiteId);
		boolean isOwnerOfComment = (loggedInAccount != null && loggedInAccount.userId == comment.user.id);
		boolean isOwnerOfContent = (mCommentType.type == 0)
				&& (loggedInAccount != null && loggedInAccount.userId == getOwnerUserId());
		
		if (!isOwnerOfComment) {
			popupMenu.getMenu().removeItem(R.id.action_edit);
			if (!isOwnerOfContent) {
				popupMenu.getMenu().removeItem(R.id.action_delete);
			}
		}
		if (loggedInAccount != null && loggedInAccount.userId == comment.user.id) {
			popupMenu.getMenu().removeItem(R.id.action_sendpm);
		}

		popupMenu.setOnMenuItemClickListener(this);
		for (int i = 0, size = popupMenu.getMenu().size(); i < size; i++) {
			MenuItem menuItem = popupMenu.getMenu().getItem(i);
			CommentActionsMap.put(menuItem, comment);
		}

		popupMenu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		Comment commentData = CommentActionsMap.get(menuItem);
		switch (menuItem.getItemId()) {
		case R.id.action_like:
			likeComment(commentData, !commentData.alreadyLiked);
			break;
		case R.id.action_sendpm:
			Helper.StartSendPrivateMessageActivity(this, commentData.user, mSiteId);
			break;
		case R.id.action_edit:
			// The body and id go into the dialog's arguments so the edit dialog starts with the
			// current text and knows which comment to change.
			InputDialog dialog = InputDialog.newInstance(false, "", false);
			dialog.getArguments().putString("CommentBody", commentData.body);
			dialog.getArguments().putInt("CommentId", commentData.id);
			dialog.show(getSupportFragmentManager(), "editcomment");
			break;
		case R.id.action_delete:
			// Delete uses the adapter's site, type and delete listener; without an account,
			// nothing happens and no login is offered.
			Account account = AccountService.getInstance().getAccount(mAdapter.mSiteId);
			if (account != null) {
				new PostDeleteCommentRequest(account, mAdapter.mSiteId, mAdapter.mCommentType, commentData.id)
						.execute(mAdapter.deleteRequestListener);
			}
			break;
		case R.id.action_uservip:
			Helper.StartUserVipActivity(this, commentData.user.id, mSiteId);
			break;
		}

		return true;
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(R.layout.activity_vip);
		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mListView = (BeldelinParallaxListView) findViewById(android.R.id.list);
		View content = getLayoutInflater().inflate(layoutResId, null);
		mListView.addHeaderView(content, null, false);
		mLoadingSpinner = (ProgressBar) findViewById(R.id.loadingSpinner);
		mPullToRefreshLayout.setOnRefreshListener(this);
				
		
		VipImageFragment fragment = (VipImageFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_imageslider);
		
		if(fragment!=null) {
			mListView.setParallaxedView(fragment.getViewPager());
		}
	}

}
