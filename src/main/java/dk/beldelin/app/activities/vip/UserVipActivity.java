/*
 * Shows a user profile: a header with a blurred background picture, an avatar, status text and
 * follow and message buttons, then tabbed lists of the user's galleries, forum topics,
 * classifieds, photo albums and videos. onCreate builds the views through ViewHolder and starts
 * GetUserVipRequest. onRequestFinished fills the header and points a single
 * SimpleStreamItemAdapter at the galleries. Changing tabs swaps the adapter's data to another list
 * from the same UserVip, and checkAdapterCount shows the footer message when the current list is
 * empty. Following is toggled through a separate delegate that writes the new state back into
 * mUserVip and redraws the button.
 */
package dk.beldelin.app.activities.vip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.SimpleStreamItemAdapter;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.misc.Font;
import dk.beldelin.app.misc.PicassoBlurTransformation;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.dto.vip.FollowState;
import dk.beldelin.app.model.dto.vip.UserVip;
import dk.beldelin.app.model.local.ui.Tab;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostSetFollowingState;
import dk.beldelin.app.net.requests.vip.GetUserVipRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.AsyncImageView;
import dk.beldelin.app.views.BeldelinTabs;
import dk.beldelin.app.views.SectionedListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserVipActivity extends VipActivity implements BeldelinNetTaskDelegate, View.OnClickListener, BeldelinTabs.OnTabChangedListener<UserVipActivity.Section>, AdapterView.OnItemClickListener {
    /**
     * Null until the profile request completes; onClick, updateFriendButton and onTabChangedTo all
     * read it.
     */
    public UserVip mUserVip;

    public SimpleStreamItemAdapter mAdapter;
    public ViewHolder mViewHolder;
    public TextView mTextViewFooter;

    /**
     * Handles only the follow toggle; the state the server returns, not the one requested, decides
     * the button label.
     */
    public BeldelinNetTaskDelegate<FollowState> postSetFollowingStateListener = new BeldelinNetTaskDelegate<FollowState>() {
        @Override
        public void onRequestFailed(BeldelinRequest request, Exception ex) {
            handleApiException(ex);
        }

        @Override
        public void onRequestFinished(BeldelinRequest request, FollowState result) {
            mUserVip.isFollowing = result.isFollowing;
            updateFriendButton();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);

        mViewHolder = new ViewHolder(this);

        mViewHolder.buttonPrivateMessage.setOnClickListener(this);
        mViewHolder.buttonFollow.setOnClickListener(this);
        mViewHolder.tabs.setTabChangedListener(this);

        final View view = getLayoutInflater().inflate(R.layout.view_footer_spinner, null);
        // Added as a non-selectable footer; its text is shown only when the current list is empty
        // (see checkAdapterCount).
        mViewHolder.listView.mList.addFooterView(view, null, false);
        mTextViewFooter = (TextView)view.findViewById(R.id.textViewFooter);
        // Pushes the message down by 60 dp, converted to pixels for the current screen.
        mTextViewFooter.setPadding(0, Helper.getPixelsFromDp(60), 0, 0);
        mTextViewFooter.setText(R.string.vip_nomorecontent);

        new GetUserVipRequest(mItemId, mSiteId, getAccount(mSiteId)).execute(this);

        trackScreenView("ProfilVip", getSiteSetting());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header views first; subtracting them turns the position into an
        // adapter index. For example, with the profile header and the tab bar as headers, the
        // first item at position 2 becomes index 0.
        position = position - mViewHolder.listView.getHeaderViewsCount();

        final SimpleStreamItem item = mAdapter.getItem(position);

        // Opens the screen that matches the item's type, for its id on the same site.
        Helper.StartVipActivityOfPresentationType(this, item.type, item.id, mSiteId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonPrivateMessage:{
                // Messaging needs an account on this site; without one the login screen is
                // requested instead.
                if (isLoggedIn(mSiteId)) {
                    Helper.StartSendPrivateMessageActivity(this, mUserVip.user, mSiteId);
                } else {
                    requestLoginActivity(mSiteId);
                }
            }break;
            case R.id.buttonFollow:{
                final Account account = getAccount(mSiteId);
                // Requests the opposite of the current follow state; mUserVip changes only when
                // postSetFollowingStateListener receives the result.
                final PostSetFollowingState postSetFollowingState = new PostSetFollowingState(account, mSiteId, mUserVip.user.id, !mUserVip.isFollowing);
                postSetFollowingState.execute(postSetFollowingStateListener);
            }break;
        }
    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception ex) {
        handleApiException(ex);
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object result) {
        // The cast assumes this delegate only receives GetUserVipRequest results; the follow
        // request has its own listener.
        onRequestFinished((UserVip)result);
    }

    @Override
    public void requestItem() {
        new GetUserVipRequest(mItemId, mSiteId, getAccount(mSiteId)).execute(this);
    }

    public void onRequestFinished(UserVip userVip) {
        mViewHolder.progressBar.setVisibility(View.GONE);

        mUserVip = userVip;

        // Orders classifieds by ascending classifiedState.state, so states 2, 0, 1 come out as 0,
        // 1, 2. Collections.sort is stable, so items with equal state keep their order from the
        // response.
        Collections.sort(mUserVip.classifieds, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return ((SimpleStreamItem)lhs).classifiedState.state - ((SimpleStreamItem)rhs).classifiedState.state;
            }
        });

        setTitle(mUserVip.user.nickname);

        int thumbnailWidth = Helper.getDisplayWidth(this);
        // Keeps the header at 16:9 of the display width: a 1080 px wide display gives 1080 / 16 *
        // 9 = 607.5, rounded up to 608 px.
        int thumbnailHeight = (int)Math.ceil(thumbnailWidth / 16.0 * 9);
        mViewHolder.headerView.setLayoutParams(new AbsListView.LayoutParams(thumbnailWidth, thumbnailHeight));

        // Blurred, center-cropped profile picture as header background
        final AsyncImageView imageViewBackground = mViewHolder.imageViewBackground;
        final String pictureUrl = mUserVip.pictureUrl;
        // Skipped for an empty or whitespace URL, which leaves the background empty. The image is
        // resized and cropped to exactly the header size before the blur is applied.
        if (!Helper.isNullOrWhitespace(pictureUrl)) {
            final RequestCreator creator = Picasso.with(imageViewBackground.getContext()).load(pictureUrl);
            creator.resize(thumbnailWidth, thumbnailHeight)
                    .centerCrop()
                    .noFade()
                    .transform(new PicassoBlurTransformation(imageViewBackground.getContext(), 20))
                    .into(imageViewBackground, imageViewBackground);
        }

        mViewHolder.listView.setOnItemClickListener(this);

        // The adapter starts on the galleries, matching the first tab that ViewHolder makes
        // active.
        mAdapter = new SimpleStreamItemAdapter(mUserVip.galleries, null, getSiteSetting(), getLayoutInflater());
        mViewHolder.listView.setAdapter(mAdapter);

        mViewHolder.imageViewThumbnail.setRoundImage(mUserVip.pictureUrl);
        mViewHolder.textViewNickname.setText(mUserVip.user.nickname);

        final StringBuilder info = new StringBuilder();

        // Builds the status text one line at a time. For example, an offline user with gender 2,
        // age 30 and a location gives "Offline - Sidst online: <date>\nKvinde, 30 år,
        // <location>\nOprettet: <date>".
        if (mUserVip.user.isOnline) {
            info.append("Online\n");
        } else {
            info.append(String.format("Offline - Sidst online: %s\n", DateHelper.getPrettyDate(mUserVip.user.lastOnline)));
        }

        // Gender text is added only when isGenderDefined is true; any code other than 1 or 2 still
        // prints "Udefineret".
        if (mUserVip.user.isGenderDefined()) {
            switch (mUserVip.user.gender) {
                case 1:{
                    info.append("Mand");
                }break;
                case 2:{
                    info.append("Kvinde");
                }break;
                default:{
                    info.append("Udefineret");
                }break;
            }
        }

        // A separator goes between gender and age only when both are present, so a missing part
        // leaves no stray comma.
        if (mUserVip.user.isGenderDefined() && mUserVip.user.age > 0) {
            info.append(", ");
        }

        if (mUserVip.user.age > 0) {
            info.append(String.format("%d år", mUserVip.user.age));
        }

        // A comma goes before the location only when gender or age already stands on that line.
        if ((mUserVip.user.isGenderDefined() || mUserVip.user.age > 0) && !Helper.isNullOrWhitespace(mUserVip.user.location)) {
            info.append(", ");
        }

        if (!Helper.isNullOrWhitespace(mUserVip.user.location)) {
            info.append(mUserVip.user.location);
        }

        info.append(String.format("\nOprettet: %s", DateHelper.getPrettyDate(mUserVip.user.created)));

        mViewHolder.textViewInfo.setText(info.toString());

        // Hide buttons for own user
        final Account acct = getAccount(mSiteId);
        // mItemId is the id of the profile's user here, so a match means viewers are looking at
        // their own profile, and the follow and message buttons are hidden.
        if (acct != null && acct.userId == mItemId) {
            mViewHolder.buttonPrivateMessage.setVisibility(View.GONE);
            mViewHolder.buttonFollow.setVisibility(View.GONE);
        }

        updateFriendButton();

        // Shows the footer message if the user has no galleries.
        checkAdapterCount();
    }

    /**
     * Picks the icon and label from mUserVip.isFollowing, so mUserVip must already be loaded.
     */
    public final void updateFriendButton() {
        final Font font = Font.Light;
        if (mUserVip.isFollowing) {
            mViewHolder.buttonFollow.setText(Helper.getSpannableIconString("f00c", getString(R.string.vip_is_following), this, font));
        } else {
            mViewHolder.buttonFollow.setText(Helper.getSpannableIconString("f067", getString(R.string.vip_follow), this, font));
        }
    }

    /**
     * The footer's visibility follows whichever list the adapter currently holds.
     */
    public final void checkAdapterCount() {
        if (mAdapter.getCount() == 0) {
            mTextViewFooter.setVisibility(View.VISIBLE);
        } else {
            mTextViewFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabChangedTo(Tab<Section> tab) {
        // Tags 1 to 5 follow the order in which ViewHolder creates the tabs; an unknown tag leaves
        // the adapter's list unchanged.
        switch (tab.item.tag) {
            case 1:{
                mAdapter.mDataItems = mUserVip.galleries;
                mAdapter.notifyDataSetChanged();
            }break;
            case 2:{
                mAdapter.mDataItems = mUserVip.forumTopics;
                mAdapter.notifyDataSetChanged();
            }break;
            case 3:{
                mAdapter.mDataItems = mUserVip.classifieds;
                mAdapter.notifyDataSetChanged();
            }break;
            case 4:{
                mAdapter.mDataItems = mUserVip.photoAlbums;
                mAdapter.notifyDataSetChanged();
            }break;
            case 5:{
                mAdapter.mDataItems = mUserVip.videos;
                mAdapter.notifyDataSetChanged();
            }break;
        }

        mAdapter.notifyDataSetChanged();

        checkAdapterCount();
    }

    /**
     * Payload of a tab; only its tag is read, in onTabChangedTo.
     */
    public class Section {
        public int tag;

        public Section(int tag) {
            this.tag = tag;
        }
    }

    /**
     * Finds the list and progress bar in the activity layout and inflates the profile header
     * separately, because the header lives inside the list as a header view.
     */
    public class ViewHolder {
        public SectionedListView listView;
        public View headerView;
        public ProgressBar progressBar;
        public AsyncImageView imageViewBackground;
        public AsyncImageView imageViewThumbnail;
        public TextView textViewNickname;
        public TextView textViewInfo;
        public Button buttonFollow;
        public Button buttonPrivateMessage;
        public BeldelinTabs<Section> tabs;

        public ViewHolder(Activity activity) {
            listView = (SectionedListView)activity.findViewById(R.id.listView);
            progressBar = (ProgressBar)activity.findViewById(R.id.progressBar);

            // Inflated without a parent and attached below as a list header.
            headerView = activity.getLayoutInflater().inflate(R.layout.view_user_vip_top, null, false);

            imageViewBackground = (AsyncImageView)headerView.findViewById(R.id.imageViewBackground);
            imageViewThumbnail = (AsyncImageView)headerView.findViewById(R.id.imageViewThumbnail);
            textViewNickname = (TextView)headerView.findViewById(R.id.textViewNickname);
            textViewInfo = (TextView)headerView.findViewById(R.id.textViewInfo);
            buttonFollow = (Button)headerView.findViewById(R.id.buttonFollow);
            buttonPrivateMessage = (Button)headerView.findViewById(R.id.buttonPrivateMessage);

            tabs = new BeldelinTabs<Section>(activity);
            ArrayList<Tab<Section>> items = new ArrayList<Tab<Section>>();
            items.add(new Tab<Section>(new Section(1), "Gallerier"));
            items.add(new Tab<Section>(new Section(2), "Forumemner"));
            items.add(new Tab<Section>(new Section(3), "Annoncer"));
            items.add(new Tab<Section>(new Section(4), "Fotoalbums"));
            items.add(new Tab<Section>(new Section(5), "Videoer"));
            tabs.setItems(items);
            // The first tab is made active to match the galleries list that onRequestFinished
            // gives the adapter first.
            tabs.setActiveTab(items.get(0));

            // The order of these calls sets the display order: the profile header first, then the
            // tab bar under it. Both are non-selectable.
            listView.mList.addHeaderView(headerView, null, false);
            listView.mList.addHeaderView(tabs, null, false);
        }
    }
}
