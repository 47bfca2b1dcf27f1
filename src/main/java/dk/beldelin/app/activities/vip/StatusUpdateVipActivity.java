/*
 * Shows a single status update loaded from the server, with its details, like state, owner and
 * comment thread in fragments declared in the layout. onCreate finds those fragments, sets up
 * comment input and starts GetStatusUpdateVipRequest with this activity as its delegate. The
 * result arrives in onRequestFinished, which stores it in mStatusUpdateVip and passes parts of it
 * to each fragment. Until then hasData is false and getOwnerUserId reports 0.
 */
package dk.beldelin.app.activities.vip;

import android.os.Bundle;
import android.view.Menu;

import dk.beldelin.app.R;
import dk.beldelin.app.fragments.vip.VipLikeFragment;
import dk.beldelin.app.fragments.vip.VipOwnerFragment;
import dk.beldelin.app.fragments.vip.VipStatusUpdateDetailsFragment;
import dk.beldelin.app.model.dto.common.LikeArea;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.model.dto.vip.StatusUpdateVip;
import dk.beldelin.app.model.local.ui.CommentInputInfo;
import dk.beldelin.app.model.local.ui.LikeInfo;
import dk.beldelin.app.model.local.ui.SubscriptionInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.vip.GetStatusUpdateVipRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

public class StatusUpdateVipActivity extends CommentVipActivity implements BeldelinNetTaskDelegate {

    public VipStatusUpdateDetailsFragment mDetailsFragment;
    public VipOwnerFragment mOwnerFragment;
    public VipLikeFragment mLikeFragment;
    public StatusUpdateVip mStatusUpdateVip;

    @Override
    public int getOwnerUserId() {
        // Falls back to 0 while no status update has been received.
        return mStatusUpdateVip != null ? mStatusUpdateVip.statusUpdate.user.id : 0;
    }

    @Override
    public boolean hasData() {
        return mStatusUpdateVip != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statusupdate_vip);

        initCommentInput(false, new CommentType(5));

        // These fragments come from the layout inflated above, so the lookups must follow
        // setContentView; they only get data later, in onRequestFinished.
        mDetailsFragment = (VipStatusUpdateDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_details);
        mLikeFragment = (VipLikeFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_like);
        mOwnerFragment = (VipOwnerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_owner);

        new GetStatusUpdateVipRequest(mItemId, mSiteId, getAccount(mSiteId)).execute(this);

        trackScreenView("StatusbeskedVip", getSiteSetting());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super builds the menu first, then the share and copy items are removed; getShareUrl also
        // returns null for this screen.
        final boolean ret = super.onCreateOptionsMenu(menu);

        menu.removeItem(R.id.menu_item_share);
        menu.removeItem(R.id.menu_item_copy);

        return ret;
    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception ex) {
        handleApiException(ex);
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object result) {
        // The cast assumes this delegate only receives results of GetStatusUpdateVipRequest, which
        // both onCreate and requestItem issue.
        onRequestFinished((StatusUpdateVip)result);
    }

    @Override
    public void requestItem() {
        new GetStatusUpdateVipRequest(mItemId, mSiteId, getAccount(mSiteId)).execute(this);
    }

    @Override
    public String getShareUrl() {
        return null;
    }

    public void onRequestFinished(StatusUpdateVip statusUpdateVip) {
        // Stored first so that hasData and getOwnerUserId reflect the loaded item before the
        // fragments are updated.
        mStatusUpdateVip = statusUpdateVip;
        setTitle(mStatusUpdateVip.statusUpdate.text);

        mCommentInputFragment.setData(new CommentInputInfo(mCommentType, new SubscriptionInfo(mItemId, mStatusUpdateVip.isSubscribed, 6)), mSiteId);

        mDetailsFragment.setData(mStatusUpdateVip, mSiteId);

        mLikeFragment.setData(new LikeInfo(mStatusUpdateVip.alreadyLiked, mStatusUpdateVip.statusUpdate.id, new LikeArea(7)), mSiteId);

        mOwnerFragment.setData(mStatusUpdateVip.statusUpdate.user, mSiteId);

        // The comment list gets the status update's own comments, the response's last-seen value
        // and the owner's id, all from the same response.
        setData(mStatusUpdateVip.statusUpdate.comments, mStatusUpdateVip.isSubscribed, mStatusUpdateVip.lastSeen, mStatusUpdateVip.statusUpdate.user.id, mStatusUpdateVip.commentBannerInterval, false);

        // Called last, once every fragment has its data.
        onItemReceived(mStatusUpdateVip.isSubscribed);
    }}
