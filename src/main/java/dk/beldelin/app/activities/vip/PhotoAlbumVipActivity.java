/*
 * Shows one photo album: it requests the PhotoAlbumVip for mItemId and mSiteId. When the reply
 * arrives, it fills the image slider, edit, owner, recommendation and details fragments, the
 * comment input and the inherited comment list from it. Until that reply mPhotoAlbumVip is null,
 * so getOwnerUserId returns 0 and hasData returns false. A failed request goes to the inherited
 * error handler and nothing else changes.
 */
package dk.beldelin.app.activities.vip;

import android.os.Bundle;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.ApiController;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.fragments.vip.VipEditFragment;
import dk.beldelin.app.fragments.vip.VipImageFragment;
import dk.beldelin.app.fragments.vip.VipOwnerFragment;
import dk.beldelin.app.fragments.vip.VipPhotoAlbumDetailsFragment;
import dk.beldelin.app.fragments.vip.VipRecommendationFragment;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.model.dto.vip.PhotoAlbumVip;
import dk.beldelin.app.model.dto.vip.RecommendationType;
import dk.beldelin.app.model.local.ui.CommentInputInfo;
import dk.beldelin.app.model.local.ui.OwnerInformation;
import dk.beldelin.app.model.local.ui.RecommendationInfo;
import dk.beldelin.app.model.local.ui.SubscriptionInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

public class PhotoAlbumVipActivity extends CommentVipActivity implements BeldelinNetTaskDelegate {
	public VipImageFragment mImageFragment;
	public VipPhotoAlbumDetailsFragment mDetailsFragment;
	public VipOwnerFragment mVipOwnerFragment;
	public VipEditFragment mEditFragment;
	public VipRecommendationFragment mRecommendationFragment;
	public PhotoAlbumVip mPhotoAlbumVip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photoalbum_vip);

		initCommentInput(true, new CommentType(2));

		// These lookups depend on the layout set by setContentView just above.
		mEditFragment = (VipEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_edit);
		mImageFragment = (VipImageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_imageslider);
		mVipOwnerFragment = (VipOwnerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_owner);
		mRecommendationFragment = (VipRecommendationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_recommendations);
		mDetailsFragment = (VipPhotoAlbumDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_details);

		// Sent after all fragment fields are assigned, since the reply handler writes to each of
		// them.
		requestItem();

		trackScreenView("FotoalbumVip", getSiteSetting());
	}

	@Override
	public void requestItem() {
		ApiController.getInstance().getPhotoAlbumVip(mItemId, mSiteId, PersistentDataController.getInstance().getAccount(mSiteId)).execute(this);
	}

	@Override
	public int getOwnerUserId() {
		return (mPhotoAlbumVip != null) ? mPhotoAlbumVip.photoAlbum.owner.id : 0;
	}

	@Override
	public boolean hasData() {
		return mPhotoAlbumVip != null;
	}

	@Override
	public String getShareUrl() {
		return mPhotoAlbumVip.shareUrl;
	}

	@Override
	public void onRequestFinished(BeldelinRequest request, Object returnedData) {
		// Casts the reply to PhotoAlbumVip; a reply of another type would throw
		// ClassCastException.
		onRequestFinished((PhotoAlbumVip) returnedData);
	}

	public void onRequestFinished(PhotoAlbumVip photoAlbumVip) {
		mPhotoAlbumVip = photoAlbumVip;

		setTitle(mPhotoAlbumVip.photoAlbum.headline);

		// The subscription info carries the album id, the current subscription flag and a type
		// code of its own.
		mCommentInputFragment.setData(new CommentInputInfo(mCommentType, new SubscriptionInfo(mPhotoAlbumVip.photoAlbum.id, mPhotoAlbumVip.isSubscribed, 4)), mSiteId);
		mEditFragment.setData(new OwnerInformation(mPhotoAlbumVip.photoAlbum.owner.id, mPhotoAlbumVip.photoAlbum.id, new ObjectType(
				5)), mSiteId);
		mImageFragment.setData(mPhotoAlbumVip.photoAlbum.pictures, mSiteId);
		// As on the gallery screen, 0L is passed where the forum screen passes a lastSeen value,
		// and the album owner's id goes with the comments.
		setData(mPhotoAlbumVip.photoAlbum.comments, mPhotoAlbumVip.isSubscribed, 0L, mPhotoAlbumVip.photoAlbum.owner.id, mPhotoAlbumVip.commentBannerInterval, false);
		mVipOwnerFragment.setData(mPhotoAlbumVip.photoAlbum.owner, mSiteId);
		mRecommendationFragment.setData(new RecommendationInfo(new RecommendationType(2), mPhotoAlbumVip.photoAlbum.id), mSiteId);
		mDetailsFragment.setData(mPhotoAlbumVip, mSiteId);

		// Called once all fragments and the comment list hold the album's data.
		this.onItemReceived(mPhotoAlbumVip.isSubscribed);
	}

	@Override
	public void onRequestFailed(BeldelinRequest request, Exception exception) {
		// Calling through super runs the parent's handleApiException, bypassing any override in
		// this class or its subclasses.
		super.handleApiException(exception);
	}
}
