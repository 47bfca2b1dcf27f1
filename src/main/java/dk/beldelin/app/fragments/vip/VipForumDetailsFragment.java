/*
 * Shows a forum topic. onCreateView binds the title, body, date, view-count and image views and
 * sizes the image to the screen width. onDataReady fills them from the ForumVip, and tapping the
 * image opens the fullscreen viewer with that one picture.
 */
package dk.beldelin.app.fragments.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.vip.ForumVip;
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.views.AsyncImageView;

import java.util.ArrayList;

public class VipForumDetailsFragment extends BaseVipFragment implements View.OnClickListener {

	public TextView mTextViewTitle;
	public TextView mTextViewBody;
	public AsyncImageView mImageView;
	public TextView textViewDate;
	public TextView textViewShownCount;

	@Override
	public void onClick(View view) {
		// Open the zoomable view
		ForumVip vip = (ForumVip) this.mData;
		// The fullscreen viewer takes a list, so a one-element list is built, with the topic's
		// picture path as both the first and second Picture argument.
		ArrayList<Picture> pictures = new ArrayList<Picture>() {
			{
				add(new Picture(vip.forumTopic.picturePath, vip.forumTopic.picturePath, ""));
			}
		};
		// Index 0 selects that only picture.
		Helper.StartImageViewFullscreen(this.getActivity(), pictures, 0, this.mSiteId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip_forum_details, container, false);

		this.mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		this.mTextViewBody = (TextView) view.findViewById(R.id.textViewBody);
		this.mImageView = (AsyncImageView) view.findViewById(R.id.imageView);
		this.textViewDate = (TextView) view.findViewById(R.id.textViewDate);
		this.textViewShownCount = (TextView) view.findViewById(R.id.textViewShownCount);

		mImageView.setOnClickListener(this);

		int width = Helper.getDisplayWidth(this.getActivity());
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		// The height is 4/3 of the width, with the integer division done first: width 1080 gives
		// 360 * 4 = 1440, and width 1000 gives 333 * 4 = 1332.
		lp.height = (width / 3) * 4;
		lp.width = width;
		mImageView.setLayoutParams(lp);

		return view;
	}

	@Override
	public void onDataReady(Object data) {
		ForumVip vip = (ForumVip) data;

		this.mTextViewTitle.setText(vip.forumTopic.subject);
		this.mTextViewBody.setText(vip.forumTopic.body);
		textViewDate.setText(DateHelper.getDateFromTimestamp(vip.forumTopic.createdDate));
		// The view count is thousand-separated before being inserted into the vip_shown_count
		// text.
		textViewShownCount.setText(this.getStringSafe(R.string.vip_shown_count, Helper.getNumberThousandSeparated(vip.forumTopic.shownCount)));

		// A null or blank picture path removes the image view from the layout, so no empty image
		// box remains.
		if (!Helper.isNullOrWhitespace(vip.forumTopic.picturePath)) {
			this.mImageView.setImage(vip.forumTopic.picturePath);
			mImageView.setVisibility(View.VISIBLE);
		} else {
			this.mImageView.setVisibility(View.GONE);
		}
	}

}
