/*
 * Shows a user's profile card: nickname, location, a line of counts, a round picture, and an icon
 * shown only when status is 2. onCreateView wires both the whole card and the actions button to
 * the same click handler, and onClick tells them apart by view id. A tap on the card opens the
 * user's page. The button opens a popup menu whose items open the user's page or a private message
 * form. The card tap and the menu items read the User from mData and do nothing when it is null.
 */
package dk.beldelin.app.fragments.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.views.AsyncImageView;

public class VipOwnerFragment extends BaseVipFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public TextView mTextViewUser;
    public TextView mTextViewLocation;
    public TextView mTextViewStats;
    public AsyncImageView mImageViewUser;
    public ImageView mButtonActions;
    public TextView mTextViewVipIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_owner, container, false);
        mTextViewUser = (TextView) view.findViewById(R.id.textViewUser);
        mTextViewLocation = (TextView) view.findViewById(R.id.textViewLocation);
        mTextViewStats = (TextView) view.findViewById(R.id.textViewStats);
        mImageViewUser = (AsyncImageView) view.findViewById(R.id.imageViewUser);
        mButtonActions = (ImageView) view.findViewById(R.id.btnActions);
        mTextViewVipIcon = (TextView) view.findViewById(R.id.textViewVipIcon);
        // The whole card is a click target and shares this listener with the actions button, so
        // onClick must check the id.
        view.setOnClickListener(this);
        mButtonActions.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDataReady(Object data) {
        User user = (User) data;
        mTextViewUser.setText(user.nickname);
        mTextViewLocation.setText(user.location);
        SiteSettingsDataController dataController = SiteSettingsDataController.getInstance();
        SiteSetting setting = dataController.getSiteSetting(mSiteId);
        // Fills item, market ad, forum topic and video counts with singular or plural wording.
        // Item words come from the site's settings, market ads add "r" and videos add "er" unless
        // the count is 1. For example, totalVideos 0 or 2 gives "er", and 1 gives an empty suffix.
        String stats = getStringSafe(R.string.vip_owner_stats, user.totalItems, user.totalItems == 1 ? setting.itemAnItem : setting.itemMoreItems, user.totalMarketAds, user.totalMarketAds == 1 ? "" : "r", user.totalForumTopics, user.totalVideos, (user.totalVideos == 1 ? "" : "er"));
        mTextViewStats.setText(stats);
        mImageViewUser.setRoundImage(user.pictureUrl);
        // INVISIBLE rather than GONE keeps the icon's space in the layout for every other status.
        mTextViewVipIcon.setVisibility((user.status == 2) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnActions) {
            PopupMenu popup = new PopupMenu(getActivity(), mButtonActions);
            popup.inflate(R.menu.owner);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        } else {
            if (mData != null) {
                User user = (User) mData;
                Helper.StartUserVipActivity(getActivity(), user.id, mSiteId);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Without data the menu click is reported as not handled.
        if (mData == null) { return false; }
        User user = (User) mData;
        switch (item.getItemId()) {
        case R.id.action_uservip:
            Helper.StartUserVipActivity(getActivity(), user.id, mSiteId);
            return true;
        case R.id.action_sendpm:
            Helper.StartSendPrivateMessageActivity(getActivity(), user, mSiteId);
            return true;
        }
        // Item ids not matched above are still reported as handled.
        return true;
    }

}
