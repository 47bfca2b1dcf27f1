/*
 * Shows a like toggle for an item and sends the user's change to the server. The data object is a
 * LikeInfo. onDataReady draws its state, and a click posts the opposite state for the account of
 * mSiteId. The server's answer is written back into that same LikeInfo and into the view, so the
 * next click flips from the confirmed state.
 */
package dk.beldelin.app.fragments.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.beldelin.app.R;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.ToggleLike;
import dk.beldelin.app.model.local.ui.LikeInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostToggleLikeRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.LikeView;

public class VipLikeFragment extends BaseVipFragment implements View.OnClickListener, BeldelinNetTaskDelegate {

    public LikeView mLikeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_like, container, false);
        mLikeView = (LikeView) view.findViewById(R.id.viewLike);
        mLikeView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDataReady(Object data) {
        LikeInfo info = (LikeInfo) data;
        mLikeView.setLiked(info.alreadyLiked);
    }

    @Override
    public void onClick(View v) {
        Account account = getAccount(mSiteId);
        LikeInfo info = (LikeInfo) mData;
        // The request asks for the opposite of the stored state; the stored flag itself is not
        // changed here, only when the answer arrives.
        boolean newAlreadyLiked = !info.alreadyLiked;
        if (account != null) {
            new PostToggleLikeRequest(account, info.itemId, info.likeArea, newAlreadyLiked, mSiteId).execute(this);
        } else {
            // Without an account for this site no request is sent and the login screen is asked
            // for instead.
            requestLoginActivity(mSiteId);
        }
    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception e) {
        handleApiException(e);
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object result) {
        onRequestFinished((ToggleLike) result);
    }

    /**
     * The flag returned by the server, not the value that was requested, is stored in mData and
     * shown.
     */
    public void onRequestFinished(ToggleLike result) {
        LikeInfo info = (LikeInfo) mData;
        boolean alreadyLiked = result.alreadyLiked;
        info.alreadyLiked = alreadyLiked;
        mLikeView.setLiked(alreadyLiked);
    }

}
