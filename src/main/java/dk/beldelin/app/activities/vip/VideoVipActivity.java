/*
 * Shows one video with its player, details, recommendations, edit controls, owner and comments.
 * onCreate puts a VipVideoFragment in the fullscreen container, looks up the other fragments from
 * the layout and calls requestItem. The GetVideoVipRequest result lands in onRequestFinished,
 * which stores it in mVideoVip and passes it, or parts of it, to each fragment. The Back key first
 * leaves the player's fullscreen mode before it closes the screen.
 */
package dk.beldelin.app.activities.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.fragments.vip.VipEditFragment;
import dk.beldelin.app.fragments.vip.VipOwnerFragment;
import dk.beldelin.app.fragments.vip.VipRecommendationFragment;
import dk.beldelin.app.fragments.vip.VipVideoDetailsFragment;
import dk.beldelin.app.fragments.vip.VipVideoFragment;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.model.dto.vip.RecommendationType;
import dk.beldelin.app.model.dto.vip.VideoVip;
import dk.beldelin.app.model.local.ui.CommentInputInfo;
import dk.beldelin.app.model.local.ui.OwnerInformation;
import dk.beldelin.app.model.local.ui.RecommendationInfo;
import dk.beldelin.app.model.local.ui.SubscriptionInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.vip.GetVideoVipRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

public class VideoVipActivity extends CommentVipActivity implements BeldelinNetTaskDelegate {
    public VipVideoDetailsFragment mDetailsFragment;
    public VipVideoFragment mVideoFragment;
    public VipRecommendationFragment mRecommendationFragment;
    public VipOwnerFragment mVipOwnerFragment;
    public VipEditFragment mEditFragment;
    public VideoVip mVideoVip;
    public View mFullscreenContainer;

    @Override
    public int getOwnerUserId() {
        // Returns 0 until the video has been received.
        return mVideoVip != null ? mVideoVip.video.owner.id : 0;
    }

    @Override
    public boolean hasData() {
        return mVideoVip != null;
    }

    @Override
    public void onBackPressed() {
        // While the player is fullscreen, Back only leaves fullscreen; a further press closes the
        // activity.
        if (mVideoFragment.mIsFullScreen) {
            mVideoFragment.goFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_vip);

        initCommentInput(true, new CommentType(4));

        mVideoFragment = new VipVideoFragment();
        mFullscreenContainer = (FrameLayout)findViewById(R.id.fullscreenContainer);
        // The container that holds the player is made visible before the fragment is added to it.
        mFullscreenContainer.setVisibility(View.VISIBLE);
        // A recreated activity gets its video fragment back instead of a second one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fullscreenContainer, mVideoFragment).commit();
        else
            mVideoFragment = (VipVideoFragment)getSupportFragmentManager().findFragmentById(R.id.fullscreenContainer);
        // These fragments are declared in the layout, so the lookups rely on setContentView above.
        mRecommendationFragment = (VipRecommendationFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_recommendations);
        mDetailsFragment = (VipVideoDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_details);
        mEditFragment = (VipEditFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_edit);
        mVipOwnerFragment = (VipOwnerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_owner);

        requestItem();

        trackScreenView("VideoVip", getSiteSetting());
    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception ex) {
        super.handleApiException(ex);
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object result) {
        onRequestFinished((VideoVip)result);
    }

    @Override
    public void requestItem() {
        // Takes the site account from PersistentDataController directly; the same call serves the
        // first load from onCreate and any later reload.
        new GetVideoVipRequest(mItemId, mSiteId, PersistentDataController.getInstance().getAccount(mSiteId)).execute(this);
    }

    @Override
    public String getShareUrl() {
        // Reads from the loaded video, so onRequestFinished must have run first.
        return mVideoVip.shareUrl;
    }

    public void onRequestFinished(VideoVip videoVip) {
        // Stored before the fragments get data, so that hasData and getOwnerUserId report the
        // loaded video.
        mVideoVip = videoVip;

        setTitle(mVideoVip.video.headline);

        mCommentInputFragment.setData(new CommentInputInfo(mCommentType, new SubscriptionInfo(mVideoVip.video.id, mVideoVip.isSubscribed, 5)), mSiteId);
        // The edit fragment gets the owner's id together with the video id.
        mEditFragment.setData(new OwnerInformation(mVideoVip.video.owner.id, mVideoVip.video.id, new ObjectType(4)), mSiteId);
        mVipOwnerFragment.setData(mVideoVip.video.owner, mSiteId);

        // Passes 0L as the last-seen value; the comments, subscription state and owner id come
        // from the loaded video.
        setData(mVideoVip.video.comments, mVideoVip.isSubscribed, 0L, mVideoVip.video.owner.id, mVideoVip.commentBannerInterval, false);

        mRecommendationFragment.setData(new RecommendationInfo(new RecommendationType(4), mVideoVip.video.id), mSiteId);

        mDetailsFragment.setData(mVideoVip, mSiteId);
        // The player fragment receives the same VideoVip as the details fragment.
        mVideoFragment.setData(mVideoVip, mSiteId);

        // Called last, after every fragment has its data.
        onItemReceived(mVideoVip.isSubscribed);
    }
}
