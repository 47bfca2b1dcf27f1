/*
 * Shows the welcome vote panel for a gallery item and lets the signed-in user accept or reject it.
 * onDataReady receives a GalleryVip, hides the whole view once the item is accepted, and otherwise
 * fills the title and point counters. A button click posts an accept or reject request, or opens
 * the login screen when there is no account for mSiteId. The request's AcceptRejectData comes back
 * through onRequestFinished into the same setAcceptedRejectedState as the initial data. onClick
 * and onRequestFinished cast mData to GalleryVip, so mData must hold one by then.
 */
package dk.beldelin.app.fragments.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.AcceptRejectData;
import dk.beldelin.app.model.dto.vip.Gallery;
import dk.beldelin.app.model.dto.vip.GalleryVip;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostAcceptRejectRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

    /**
     * Serves both as click listener for its two buttons and as the delegate that receives the vote
     * request's result.
     */
    public class VipWelcomeFragment extends BaseVipFragment
            implements View.OnClickListener, BeldelinNetTaskDelegate {
        /**
         * The view fields stay null until onCreateView has run, so nothing below works before the
         * view exists.
         */
        public TextView textViewTitle;
        public TextView textViewWelcomed;
        public TextView textViewRejected;

        public Button btnAccept;
        public Button btnReject;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the fragment returns the view and the framework
            // attaches it to the container.
            View v = inflater.inflate(R.layout.fragment_vip_welcome, container, false);

            textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            textViewWelcomed = (TextView) v.findViewById(R.id.textViewWelcomed);
            textViewRejected = (TextView) v.findViewById(R.id.textViewRejected);

            btnAccept = (Button) v.findViewById(R.id.btnAccept);
            // Both buttons share this listener, and onClick tells them apart by object identity.
            btnAccept.setOnClickListener(this);

            btnReject = (Button) v.findViewById(R.id.btnReject);
            btnReject.setOnClickListener(this);

            return v;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onClick(View v) {
            // Only the two buttons are registered, so any click that is not on btnAccept counts as
            // a reject.
            boolean isAccept = (v == btnAccept);

            // With no account for the site, the user is sent to log in and no vote is posted.
            Account account = this.getAccount(this.mSiteId);
            if (account != null) {
                PostAcceptRejectRequest request =
                        new PostAcceptRejectRequest(account, isAccept, this.mSiteId, ((GalleryVip) mData).gallery.id);
                // The outcome arrives later through onRequestFinished or onRequestFailed on this
                // fragment.
                request.execute(this);
            } else {
                this.requestLoginActivity(this.mSiteId);
            }
        }

        @Override
        public void onDataReady(Object data) {
            // getView() is null before onCreateView, so this relies on the view already existing
            // when data arrives.
            GalleryVip galleryVip = (GalleryVip) data;
            if (galleryVip.gallery.accepted) {
                // An already accepted gallery item needs no welcome voting
                getView().setVisibility(View.GONE);
            } else {
                getView().setVisibility(View.VISIBLE);
                Gallery gallery = galleryVip.gallery;
                // The gallery owner's id is passed so the owner sees the own-item title instead of
                // the vote buttons.
                this.setAcceptedRejectedState(galleryVip.alreadyAcceptedRejected,
                        gallery.acceptPoints,
                        gallery.rejectPoints,
                        gallery.owner.id);
            }
        }

        @Override
        public void onRequestFailed(BeldelinRequest request, Exception ex) {
            handleApiException(ex);
        }

        @Override
        public void onRequestFinished(BeldelinRequest request, Object data) {
            // The response is cast to AcceptRejectData and passed on to the typed overload below.
            this.onRequestFinished((AcceptRejectData) data);
        }

        public void onRequestFinished(AcceptRejectData data) {
            // The owner id still comes from the gallery held in mData, not from the response.
            this.setAcceptedRejectedState(data.alreadyAcceptedRejected, data.acceptPoints, data.rejectPoints,
                    ((GalleryVip) this.mData).gallery.owner.id);
        }

        public final void setAcceptedRejectedState(boolean alreadyAcceptedRejected, int acceptPoints, int rejectPoints,
                                              int ownerId) {
            Account account = this.getAccount(this.mSiteId);
            // With no account, isUserOwner is false, so a logged-out user counts as a voter who
            // has not voted yet.
            boolean isUserOwner = account != null && ownerId == account.userId;

            // Buttons stay visible only when the user has not voted and is not the owner. For
            // example, an owner who has not voted still takes the else branch and gets the
            // own-item title.
            if (!alreadyAcceptedRejected && !isUserOwner) {
                String capitalized = Helper.capitalizeFirstLetter(this.getSiteSetting().itemTheItem);
                textViewTitle.setText(this.getStringSafe(R.string.vip_welcome_title, capitalized));
            } else {
                // No code here makes the buttons visible again, so once hidden they stay hidden
                // for this view.
                btnAccept.setVisibility(View.GONE);
                btnReject.setVisibility(View.GONE);

                if (isUserOwner) {
                    String capitalized = Helper.capitalizeFirstLetter(this.getSiteSetting().itemTheItem);
                    textViewTitle.setText(this.getStringSafe(R.string.vip_welcome_ownitem, capitalized));
                } else {
                    String capitalized = Helper.capitalizeFirstLetter(this.getSiteSetting().itemTheItem);
                    textViewTitle.setText(this.getStringSafe(R.string.vip_welcome_welcomed, capitalized));
                }
            }

            // The counters are set in every branch. For example, 3 accept points against a
            // required 10 go into vip_welcome_status as the values 3 and 10.
            textViewWelcomed.setText(this.getStringSafe(R.string.vip_welcome_status, acceptPoints,
                    this.getSiteSetting().requiredAcceptPoints));
            textViewRejected.setText(this.getStringSafe(R.string.vip_reject_status, rejectPoints,
                    this.getSiteSetting().requiredRejectPoints));
        }
    }
