/*
 * Shows a classified item. It works the same way as the blog screen, but with six fragments: edit,
 * image slider, owner, recommendations, details and contact. onCreate looks up the fragments and
 * calls requestItem, which builds a GetClassifiedVipRequest using the account that
 * PersistentDataController stores for mSiteId. The typed onRequestFinished stores the
 * ClassifiedVip and fills the comment input, comment list and each fragment from it. It ends with
 * onItemReceived. Failed requests go to handleApiException.
 */
package dk.beldelin.app.activities.vip;

import android.os.Bundle;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.ApiController;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.fragments.vip.VipClassifiedDetailsFragment;
import dk.beldelin.app.fragments.vip.VipContactFragment;
import dk.beldelin.app.fragments.vip.VipEditFragment;
import dk.beldelin.app.fragments.vip.VipImageFragment;
import dk.beldelin.app.fragments.vip.VipOwnerFragment;
import dk.beldelin.app.fragments.vip.VipRecommendationFragment;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.vip.Classified;
import dk.beldelin.app.model.dto.vip.ClassifiedVip;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.model.dto.vip.RecommendationType;
import dk.beldelin.app.model.local.ui.CommentInputInfo;
import dk.beldelin.app.model.local.ui.OwnerInformation;
import dk.beldelin.app.model.local.ui.RecommendationInfo;
import dk.beldelin.app.model.local.ui.SubscriptionInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.vip.GetClassifiedVipRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

public class ClassifiedVipActivity extends CommentVipActivity implements BeldelinNetTaskDelegate {
    public static final String TAG = ClassifiedVipActivity.class.getSimpleName();

    //// Fields
    public ClassifiedVip mClassifiedVip;
    /**
     * Like the other fragment fields, this is assigned in onCreate by findFragmentById. It is null
     * if the layout lacks the id, and the cast fails if the layout holds a different fragment
     * type.
     */
    public VipOwnerFragment mVipOwnerFragment;
    public VipEditFragment mEditFragment;
    public VipImageFragment mImageFragment;
    public VipRecommendationFragment mRecommendationFragment;
    public VipClassifiedDetailsFragment mDetailsFragment;
    public VipContactFragment mContactFragment;

    //// Methods
    @Override
    public int getOwnerUserId() {
        // Returns 0 until a classified has been received.
        return mClassifiedVip != null ? mClassifiedVip.classified.owner.id : 0;
    }

    @Override
    public String getShareUrl() {
        return mClassifiedVip.shareUrl;
    }

    @Override
    public boolean hasData() {
        return mClassifiedVip != null;
    }

    public void onRequestFinished(ClassifiedVip classifedVip) {
        mClassifiedVip = classifedVip;
        setTitle(String.format("%s", mClassifiedVip.classified.headline));

        // Unlike the blog screen, this does not check any allow-comments flag, so the input always
        // receives subscription info.
        mCommentInputFragment.setData(new CommentInputInfo(this.mCommentType,
                new SubscriptionInfo(mClassifiedVip.classified.id, mClassifiedVip.isSubscribed, 3)), mSiteId);

        Classified c = mClassifiedVip.classified;
        // Gives the edit fragment the owner id, the classified id, its state and expiresIn,
        // bundled as OwnerInformation.
        mEditFragment.setData(new OwnerInformation(c.owner.id, c.id, new ObjectType(3), c.classifiedState, c.expiresIn), mSiteId);
        mImageFragment.setData(mClassifiedVip.classified.pictures, mSiteId);
        // Passes 0L where the blog screen passes its lastSeen value. It passes the server's
        // commentBannerInterval where the blog screen passes -1.
        setData(c.comments, mClassifiedVip.isSubscribed, 0L, c.owner.id, mClassifiedVip.commentBannerInterval, false);

        mVipOwnerFragment.setData(mClassifiedVip.classified.owner, mSiteId);
        mRecommendationFragment.setData(new RecommendationInfo(new RecommendationType(3), mClassifiedVip.classified.id), mSiteId);
        mDetailsFragment.setData(mClassifiedVip, mSiteId);
        mContactFragment.setData(mClassifiedVip, mSiteId);
        // Runs last, after every fragment has been filled.
        onItemReceived(mClassifiedVip.isSubscribed);
    }

    //// Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classified_vip);
        // Set up before requestItem so that the response handler finds the comment input ready.
        // The first argument is true here, while the blog screen passes false.
        initCommentInput(true, new CommentType(3));

        mEditFragment = (VipEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_edit);
        mImageFragment = (VipImageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_imageslider);
        mVipOwnerFragment = (VipOwnerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_owner);
        mRecommendationFragment = (VipRecommendationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_recommendations);
        mDetailsFragment = (VipClassifiedDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_details);
        mContactFragment = (VipContactFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_contact);

        // Request data for VIP
        requestItem();
        trackScreenView("MarkedVip", getSiteSetting());
    }

    //// Beldelin Request Callback implementation
    @Override
    public void onRequestFailed(BeldelinRequest request, Exception error) {
        handleApiException(error);
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object response) {
        // Unchecked cast: a response of any other type throws ClassCastException.
        onRequestFinished((ClassifiedVip)response);
    }

    @Override
    public void requestItem() {
        // The ApiController instance is only checked, not used. If it is null, a
        // NullPointerException is thrown before any request is built or sent.
        ApiController apiController = ApiController.getInstance();
        if (apiController == null) {
            throw new NullPointerException();
        }
        // Uses mSiteId and the stored account for that site, whereas the blog screen calls
        // getSiteId() and getAccount().
        new GetClassifiedVipRequest(mItemId, mSiteId, PersistentDataController.getInstance().getAccount(mSiteId))
                .execute(this);
    }
}
