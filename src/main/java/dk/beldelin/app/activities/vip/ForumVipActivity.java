/*
 * Shows one forum topic: it asks the API for the topic, and when the reply arrives it fills the
 * comment input, edit, details, like and owner fragments and the inherited comment list from that
 * one ForumVip object. A footer under the comment list holds a progress bar and a reload button. A
 * finished or failed request shows the button, and tapping it shows the progress bar and asks
 * again. mForumVip stays null until the first reply, so the owner id and hasData report no data
 * until then.
 */
package dk.beldelin.app.activities.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.ApiController;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.fragments.vip.VipEditFragment;
import dk.beldelin.app.fragments.vip.VipForumDetailsFragment;
import dk.beldelin.app.fragments.vip.VipLikeFragment;
import dk.beldelin.app.fragments.vip.VipOwnerFragment;
import dk.beldelin.app.model.dto.common.LikeArea;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.model.dto.vip.ForumVip;
import dk.beldelin.app.model.local.ui.CommentInputInfo;
import dk.beldelin.app.model.local.ui.LikeInfo;
import dk.beldelin.app.model.local.ui.OwnerInformation;
import dk.beldelin.app.model.local.ui.SubscriptionInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

public class ForumVipActivity extends CommentVipActivity implements BeldelinNetTaskDelegate, View.OnClickListener {
	public ForumVip mForumVip;
	public VipForumDetailsFragment mDetailsFragment;
	public VipOwnerFragment mOwnerFragment;
	public VipEditFragment mEditFragment;
	public VipLikeFragment mLikeFragment;

	public ViewHolder mFooterViewHolder;

	/**
	 * Keeps the footer's progress bar and reload button so the request callbacks can swap their
	 * visibility without looking them up again.
	 */
	public class ViewHolder {
		public ViewHolder(View view) {
			progressBar = (ProgressBar) view
					.findViewById(R.id.progressBar);
			buttonReload = (Button) view.findViewById(R.id.buttonReload);
		}

		public Button buttonReload;
		public ProgressBar progressBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_vip);

		initCommentInput(false, new CommentType(1));

		// The fragments come from the layout set just above, so these lookups must follow
		// setContentView.
		mEditFragment = (VipEditFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_edit);
		mDetailsFragment = (VipForumDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_details);
		mLikeFragment = (VipLikeFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_like);
		mOwnerFragment = (VipOwnerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_owner);
		
		// Inflate the footer
		View footerView = this.getLayoutInflater().inflate(
				R.layout.view_vip_footer, null);
		// The holder is built before requestItem below, because both request callbacks change the
		// footer's views through it.
		mFooterViewHolder = new ViewHolder(footerView);
		mFooterViewHolder.buttonReload.setOnClickListener(this);
		// Add the footer to the comment listView
		mListView.addFooterView(footerView, null, false);

		requestItem();

		trackScreenView("ForumVip", getSiteSetting());
	}

	@Override
	public void requestItem() {
		ApiController.getInstance().getForumTopic(mItemId, mSiteId,
				PersistentDataController.getInstance().getAccount(mSiteId))
				.execute(this);
	}

	@Override
	public int getOwnerUserId() {
		// Gives 0 while no topic has arrived yet.
		return (mForumVip != null) ? mForumVip.forumTopic.owner.id : 0;
	}

	@Override
	public boolean hasData() {
		return mForumVip != null;
	}

	@Override
	public String getShareUrl() {
		return mForumVip.shareUrl;
	}

	@Override
	public void onRequestFinished(BeldelinRequest request, Object returnedData) {
		// Casts the reply to ForumVip; a reply of any other type would throw ClassCastException
		// here.
		onRequestFinished((ForumVip) returnedData);
	}

	public void onRequestFinished(ForumVip forumVip) {
		mForumVip = forumVip;

		setTitle(mForumVip.forumTopic.subject);

		// A read-only topic locks the comment input instead of giving it subscription data.
		if (mForumVip.forumTopic.readOnly) {
			mCommentInputFragment.setReadOnly(true);
		} else {
			mCommentInputFragment.setData(
					new CommentInputInfo(mCommentType,
							new SubscriptionInfo(mForumVip.forumTopic.id,
									mForumVip.isSubscribed, 2)),
					mSiteId);
		}

		mEditFragment.setData(
				new OwnerInformation(mForumVip.forumTopic.owner.id, mForumVip.forumTopic.id, new ObjectType(
						2)), mSiteId);
		mDetailsFragment.setData(mForumVip, mSiteId);
		mLikeFragment.setData(new LikeInfo(mForumVip.forumTopic.alreadyLiked,
				mForumVip.forumTopic.id, new LikeArea(22)), mSiteId);
		mOwnerFragment.setData(mForumVip.forumTopic.owner, mSiteId);

		// The topic's comments and its lastSeen value go to the inherited comment list, together
		// with the topic owner's id.
		setData(mForumVip.forumTopic.comments, mForumVip.isSubscribed,
				mForumVip.lastSeen, mForumVip.forumTopic.owner.id,
				mForumVip.commentBannerInterval,
				false);

		this.onItemReceived(mForumVip.isSubscribed);
		
		// Hide progress, show reload button
		mFooterViewHolder.progressBar.setVisibility(View.GONE);
		mFooterViewHolder.buttonReload.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestFailed(BeldelinRequest request, Exception exception) {
		// Errors go to the inherited handler, and the footer is reset the same way as on success.
		handleApiException(exception);

		// The reload button comes back, so the user can try again.
		mFooterViewHolder.progressBar.setVisibility(View.GONE);
		mFooterViewHolder.buttonReload.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View button) {
		// Swaps the footer back to the progress bar before the new request; either callback hides
		// it again later.
		mFooterViewHolder.progressBar.setVisibility(View.VISIBLE);
		mFooterViewHolder.buttonReload.setVisibility(View.GONE);
		requestItem();
	}
}
