/*
 * Shows a blog item: onCreate inflates the layout, prepares the comment input, looks up the owner,
 * details and like fragments, and sends a GetBlogVipRequest with this activity as its delegate.
 * The response comes back through the delegate's onRequestFinished, which casts it and passes it
 * to the typed overload. That overload stores the BlogVip, fills the comment input, comment list
 * and fragments, and then calls onItemReceived. Failures go to handleApiException, and requestItem
 * sends the same request again.
 */
package dk.beldelin.app.activities.vip;

import android.os.Bundle;

import dk.beldelin.app.R;
import dk.beldelin.app.fragments.vip.VipBlogDetailsFragment;
import dk.beldelin.app.fragments.vip.VipLikeFragment;
import dk.beldelin.app.fragments.vip.VipOwnerFragment;
import dk.beldelin.app.model.dto.common.LikeArea;
import dk.beldelin.app.model.dto.vip.BlogVip;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.model.local.ui.CommentInputInfo;
import dk.beldelin.app.model.local.ui.LikeInfo;
import dk.beldelin.app.model.local.ui.SubscriptionInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.vip.GetBlogVipRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

public class BlogVipActivity extends CommentVipActivity implements BeldelinNetTaskDelegate {
    //// Fields
    public BlogVip mBlogVip;
    public VipBlogDetailsFragment mVipBlogDetailsFragment;
    public VipOwnerFragment mVipOwnerFragment;
    public VipLikeFragment mLikeFragment;

    //// Methods
    @Override
    public int getOwnerUserId() {
        // Returns 0 while no blog has been received.
        return mBlogVip != null ? mBlogVip.blog.author.id : 0;
    }

    @Override
    public String getShareUrl() {
        return mBlogVip.shareUrl;
    }

    @Override
    public boolean hasData() {
        return mBlogVip != null;
    }

    public void onRequestFinished(BlogVip blogvip) {
        this.mBlogVip = blogvip;
        // Read once and reused for the comment input, the comment list and onItemReceived, so all
        // three see the same subscription state.
        boolean isSubscribed = mBlogVip.isSubscribed;
        // Formatting with "%s" turns a null title into the text "null" instead of passing null to
        // setTitle.
        setTitle(String.format("%s", mBlogVip.blog.title));
        // When comments are disallowed, the input is only made read-only and never receives
        // subscription info.
        if (!blogvip.allowComments) {
            this.mCommentInputFragment.setReadOnly(true);
        } else {
            this.mCommentInputFragment.setData(new CommentInputInfo(this.mCommentType,
                    new SubscriptionInfo(mBlogVip.blog.id, isSubscribed, 8)), mSiteId);
        }

        // Passes the blog's lastSeen value, whereas the classified screen passes 0L here and its
        // own banner interval where this passes -1.
        setData(mBlogVip.blog.comments, isSubscribed, mBlogVip.lastSeen, mBlogVip.blog.author.id, -1, false);

        mVipOwnerFragment.setData(mBlogVip.blog.author, mSiteId);
        mVipBlogDetailsFragment.setData(mBlogVip, mSiteId);
        mLikeFragment.setData(new LikeInfo(blogvip.alreadyLiked, mBlogVip.blog.id, new LikeArea(26)), mSiteId);

        // Called only after every fragment has its data.
        onItemReceived(isSubscribed);
    }

    //// Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_vip);
        // The comment input must exist before the request is sent, because the response handler
        // writes into mCommentInputFragment.
        initCommentInput(false, new CommentType(6));
        mVipOwnerFragment = (VipOwnerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_owner);
        mVipBlogDetailsFragment = (VipBlogDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_details);
        mLikeFragment = (VipLikeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_like);

        // Request data for VIP
        new GetBlogVipRequest(mItemId, getSiteId(), getAccount()).execute(this);
        trackScreenView("BlogVip", getSiteSetting());
    }

    //// Beldelin Request Callback implementation
    @Override
    public void onRequestFailed(BeldelinRequest request, Exception error) {
        handleApiException(error);
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object response) {
        // Unchecked cast: any response that is not a BlogVip throws ClassCastException here.
        onRequestFinished((BlogVip)response);
    }

    @Override
    public void requestItem() {
        // Same request as in onCreate, so a refetch reruns the whole onRequestFinished fill.
        new GetBlogVipRequest(mItemId, getSiteId(), getAccount()).execute(this);
    }
}
