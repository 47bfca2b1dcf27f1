/*
 * Shows the item's pictures in a swipeable pager and opens them fullscreen on tap. onCreate
 * creates mPictures and builds the adapter with it, onCreateView sizes the pager to the display
 * width at 4:3, and onDataReady replaces the list's contents and notifies the adapter.
 * goFullScreen sends the list and the current index to FullscreenImageActivity with request code
 * 2. onActivityResult then scrolls the pager to the index that activity returns.
 */
package dk.beldelin.app.fragments.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.picasso.Picasso;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.FullscreenImageActivity;
import dk.beldelin.app.adapters.pagers.VipImagePagerAdapter;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.vip.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents a swipeable image preview of all images
 */
public class VipImageFragment extends BaseVipFragment<List<Picture>> implements View.OnClickListener {

	public ViewPager mViewPager;
	/**
	 * Created once in onCreate and refilled in place by onDataReady; the adapter is built with it
	 * and notified after each refill.
	 */
	public ArrayList<Picture> mPictures;

	public VipImagePagerAdapter mAdapter;
	public View mContainerView;

	@Override
	public void onClick(View v) {
		this.goFullScreen();
	}

	public void goFullScreen() {
		int curItem = this.mViewPager.getCurrentItem();
		Intent sendToFullscreen = new Intent(getActivity(), FullscreenImageActivity.class);
		sendToFullscreen.putParcelableArrayListExtra("Pictures", this.mPictures);
		sendToFullscreen.putExtra("Index", curItem);
		sendToFullscreen.putExtra("SiteId", this.mSiteId);
		// Request code 2 is the one onActivityResult checks before restoring the position.
		startActivityForResult(sendToFullscreen, 2);

		// Both animations are the do-nothing transition, which replaces the default
		// activity-switch animation.
		getActivity().overridePendingTransition(R.anim.activity_transition_donothing, R.anim.activity_transition_donothing);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// The index of the image we need to scroll to
				int index = data.getIntExtra("Index", this.mViewPager.getCurrentItem());
				mViewPager.setCurrentItem(index);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mPictures = new ArrayList<Picture>();
		mAdapter = new VipImagePagerAdapter(this.mPictures, false, this, this.getActivity().getLayoutInflater());
		if (mAdapter.mPictures.size() > 0) {
			Picture hd = mAdapter.mPictures.get(0);
			Picasso.with(BeldelinApplication.instance).load(hd.pictureUrl).fetch();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_vip_image, container, false);
		final int displayWidth = Helper.getDisplayWidth(this.getActivity());
		// The height is 3/4 of the width, rounded up: width 1080 gives 810, and width 1001 gives
		// 750.75, rounded to 751.
		final double displayHeight = Math.ceil(displayWidth / 4d * 3d);
		this.mContainerView = rootView;
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setLayoutParams(new FrameLayout.LayoutParams(displayWidth, (int) displayHeight));
		mViewPager.setOnClickListener(this);
		// Keeps two pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(2);

		return rootView;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	@Override
	public void onDataReady(List<Picture> pictures) {

		// An empty list hides the pager container and leaves the previous pictures in mPictures.
		if (pictures.size() == 0) {
			this.mContainerView.setVisibility(View.GONE);
		} else {
			this.mContainerView.setVisibility(View.VISIBLE);
			this.mPictures.clear();
			this.mPictures.addAll(pictures);
			mAdapter.notifyDataSetChanged();
		}
	}

}
