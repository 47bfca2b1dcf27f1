/*
 * Shows one gallery: it requests the GalleryVip for mItemId and mSiteId. On reply it hands parts
 * of it to the image slider, details, owner, rating, welcome, edit and recommendation fragments,
 * the comment input and the inherited comment list. mGalleryVip stays null until the first reply,
 * so getOwnerUserId gives 0 and hasData gives false before then. A failed request only goes to the
 * inherited error handler, and this screen has no retry control.
 */
package dk.beldelin.app.activities.vip;

import android.os.Bundle;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.ApiController;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.fragments.vip.VipEditFragment;
import dk.beldelin.app.fragments.vip.VipGalleryDetailsFragment;
import dk.beldelin.app.fragments.vip.VipGalleryRatingFragment;
import dk.beldelin.app.fragments.vip.VipImageFragment;
import dk.beldelin.app.fragments.vip.VipOwnerFragment;
import dk.beldelin.app.fragments.vip.VipRecommendationFragment;
import dk.beldelin.app.fragments.vip.VipWelcomeFragment;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.model.dto.vip.GalleryVip;
import dk.beldelin.app.model.dto.vip.RecommendationType;
import dk.beldelin.app.model.local.ui.CommentInputInfo;
import dk.beldelin.app.model.local.ui.OwnerInformation;
import dk.beldelin.app.model.local.ui.RecommendationInfo;
import dk.beldelin.app.model.local.ui.SubscriptionInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

public class GalleryVipActivity extends CommentVipActivity implements BeldelinNetTaskDelegate {
	public static final String TAG = GalleryVipActivity.class.getSimpleName();
	public VipImageFragment mImageFragment;
	public VipGalleryDetailsFragment mDetailsFragment;
	public VipOwnerFragment mVipOwnerFragment;
	public VipEditFragment mEditFragment;
 	public VipGalleryRatingFragment mRatingFragment;
 	public GalleryVip mGalleryVip;
 	public VipWelcomeFragment mWelcomeFragment;
 	public VipRecommendationFragment mRecommendationFragment;
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gallery_vip);
		
		initCommentInput(true, new CommentType(0));
		
		// Every fragment lookup reads the layout set just above, so these must stay after
		// setContentView.
		mEditFragment = (VipEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_edit);
		mImageFragment = (VipImageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_imageslider);
		mVipOwnerFragment = (VipOwnerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_owner);
		mRecommendationFragment = (VipRecommendationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_recommendations);
		mRatingFragment = (VipGalleryRatingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery_rating);
		mWelcomeFragment = (VipWelcomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_welcome);
		mDetailsFragment = (VipGalleryDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_details);

		// The request starts only after every fragment field is set, since the reply handler
		// writes to each of them.
		requestItem();
		
		trackScreenView("GalleriVip", getSiteSetting());
	}
	
	@Override
	public void requestItem() {
		ApiController.getInstance().getGalleryVip(mItemId, mSiteId, PersistentDataController.getInstance().getAccount(mSiteId)).execute(this);
	}

	@Override
	public int getOwnerUserId() {
		return (mGalleryVip != null) ? mGalleryVip.gallery.owner.id : 0;
	}

	@Override
	public boolean hasData() {
		return mGalleryVip != null;
	}

	@Override
	public String getShareUrl() {
		return mGalleryVip.shareUrl;
	}
	
	@Override
	public void onRequestFinished(BeldelinRequest request, Object returnedData) {
		// Casts the reply to GalleryVip; a reply of another type would throw ClassCastException.
		onRequestFinished((GalleryVip) returnedData);
	}

	public void onRequestFinished(GalleryVip galleryVip) {
		mGalleryVip = galleryVip;

		// The title joins make and model with one space, so make "Volvo" and model "240" give
		// "Volvo 240"; a null part prints as "null".
		setTitle(String.format("%s %s", mGalleryVip.gallery.make, mGalleryVip.gallery.model));
		
		mCommentInputFragment.setData(new CommentInputInfo(mCommentType, new SubscriptionInfo(mGalleryVip.gallery.id, mGalleryVip.isSubscribed, 1)), mSiteId);
		mEditFragment.setData(new OwnerInformation(mGalleryVip.gallery.owner.id, mGalleryVip.gallery.id, new ObjectType(1)), mSiteId);
		mImageFragment.setData(mGalleryVip.gallery.pictures, mSiteId);
		mDetailsFragment.setData(mGalleryVip, mSiteId);
		mVipOwnerFragment.setData(mGalleryVip.gallery.owner, mSiteId);
		mRatingFragment.setData(mGalleryVip, mSiteId);

		mRatingFragment.setData(mGalleryVip, mSiteId);
		mWelcomeFragment.setData(mGalleryVip, mSiteId);
		
		// Passes 0L where the forum screen passes the topic's lastSeen value, and passes the
		// gallery owner's id along with the comments.
		setData(mGalleryVip.gallery.comments, mGalleryVip.isSubscribed, 0L, mGalleryVip.gallery.owner.id, mGalleryVip.commentBannerInterval, false);

		// The recommendation fragment gets only a type code and this gallery's id.
		mRecommendationFragment.setData(new RecommendationInfo(new RecommendationType(0), mGalleryVip.gallery.id), mSiteId);

		// Runs last, after every fragment has its data, with the subscription flag from the reply.
		this.onItemReceived(mGalleryVip.isSubscribed);
	}

	@Override
	public void onRequestFailed(BeldelinRequest request, Exception exception) {
		// There is no footer or reload button here, so apart from what the handler does, a failure
		// leaves the screen as it is.
		handleApiException(exception);
	}
}
