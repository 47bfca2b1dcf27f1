package dk.beldelin.app.fragments.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import dk.beldelin.app.R;
import dk.beldelin.app.dialogs.InputDialog;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.Subscription;
import dk.beldelin.app.model.local.ui.CommentInputInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostToggleSubscriptionRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.AsyncImageView;
import dk.beldelin.app.views.fontversions.RobotoSwitch;
import dk.beldelin.app.views.fontversions.RobotoTextView;

/**
 * Comment entry bar for a VIP item: the user's avatar, an input field that opens an InputDialog,
 * and a switch for subscribing to the item. mData is expected to hold a CommentInputInfo.
 */
public class CommentInputFragment extends BaseVipFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BeldelinNetTaskDelegate {

    public AsyncImageView imageViewUser;
    public RobotoSwitch mSwitch;
    public EditText editTextComment;
    public RobotoTextView textViewForumReadOnly;

    public CommentInputFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_input, container, false);

        editTextComment = (EditText) view.findViewById(R.id.editTextComment);
        // A tap on the field goes to onClick, which opens the dialog instead of typing in place.
        editTextComment.setOnClickListener(this);

        imageViewUser = (AsyncImageView) view.findViewById(R.id.imageViewUser);
        mSwitch = (RobotoSwitch) view.findViewById(R.id.switchSubscribe);
        textViewForumReadOnly = (RobotoTextView) view.findViewById(R.id.textViewForumReadOnly);

        return view;
    }

    @Override
    public void onDataReady(Object data) {
        CommentInputInfo commentInputInfo = (CommentInputInfo) data;
        // The switch starts from the server's subscription flag.
        boolean active = commentInputInfo.subscriptionInfo.isSubscribed;

        // Without an account for this site the avatar falls back to the placeholder picture.
        Account account = getAccount(mSiteId);
        if (account != null)
            imageViewUser.setRoundImage(account.picturePath);
        else
            imageViewUser.setRoundImage(R.drawable.nophotoprofile);

        // We null out the listener to avoid firing an event as we set it
        // programmatically
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(active);
        mSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {

        // Guests are sent to the login screen instead of getting the dialog.
        if (isLoggedIn(mSiteId)) {
            // We launch a comment input dialog
            CommentInputInfo commentInputInfo = (CommentInputInfo) mData;

            InputDialog inputDialog;
            // Type 5 gets a length-limited input
            if (commentInputInfo.commentType.type == 5) {
                inputDialog = InputDialog.newInstance(false,
                        getStringSafe(R.string.vip_comment_input_hint_limited), true);
                Bundle args = inputDialog.getArguments();
                // The 140-character limit goes into the arguments before show(), so the dialog
                // finds it when it is created.
                args.putInt("MaxLength", 140);
            } else
                inputDialog = InputDialog.newInstance(commentInputInfo.commentType.type == 1,
                        getStringSafe(R.string.vip_comment_input_hint), true);

            inputDialog.show(this.getFragmentManager(), "input");
        } else
            requestLoginActivity(mSiteId);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // We send the update to the server. Failure will be gracefully handled
        // in the onRequestFailed method.
        Account account = getAccount(mSiteId);
        if (account != null) {
            // The switch stays disabled until the request finishes or fails, so only one toggle
            // request is in flight at a time.
            mSwitch.setEnabled(false);

            new PostToggleSubscriptionRequest(account,
                    ((CommentInputInfo) this.mData).subscriptionInfo.itemId,
                    ((CommentInputInfo) this.mData).subscriptionInfo.subscriptionType, isChecked, mSiteId)
                    .execute(this);
        } else {
            // With no account nothing is sent, so the switch goes back to where it was before the
            // tap.
            mSwitch.setChecked(!isChecked);
            requestLoginActivity(mSiteId);
        }
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object result) {
        Subscription subscription = (Subscription) result;

        // The server's value wins over the position the user picked.
        mSwitch.setEnabled(true);

        // This part is bound to break if we ever make more than one subscription toggle request per fragment
        // Set with the listener detached, so showing the server's value sends no new request.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(subscription.active);
        mSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception ex) {
        // Re-enabled so the user can toggle again, and turned back, as the server stored nothing.
        mSwitch.setEnabled(true);
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(!mSwitch.isChecked());
        mSwitch.setOnCheckedChangeListener(this);

        // We let the base handle the exception
        handleApiException(ex);
    }

    /**
     * Keeps the stored flag and the switch in step with a subscription set elsewhere (posting a
     * comment). The switch is set with its listener detached, so no toggle request is sent.
     */
    public void setIsSubscribed(boolean isSubscribed) {
        if (mData != null)
            ((CommentInputInfo) mData).subscriptionInfo.isSubscribed = isSubscribed;
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(null);
            mSwitch.setChecked(isSubscribed);
            mSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * The views are assigned in onCreateView, so this must only be called after the view exists.
     */
    public void setReadOnly(boolean readOnly) {
        if (readOnly) {
            textViewForumReadOnly.setVisibility(View.VISIBLE);
            mSwitch.setVisibility(View.GONE);
            imageViewUser.setVisibility(View.GONE);
            editTextComment.setVisibility(View.GONE);
        } else {
            textViewForumReadOnly.setVisibility(View.GONE);
            mSwitch.setVisibility(View.VISIBLE);
            imageViewUser.setVisibility(View.VISIBLE);
            editTextComment.setVisibility(View.VISIBLE);
        }

    }
}
