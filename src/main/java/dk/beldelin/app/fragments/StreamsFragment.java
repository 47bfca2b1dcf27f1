/*
 * Hosts the stream lists in a ViewPager under a tab strip whose height is animated, and tells each
 * StreamListFragment when its page becomes active or inactive. onCreateView builds the pager,
 * opens on page 1 and tracks that screen view. onPageSelected deactivates the previous page,
 * activates the new one, shows the action bar and expands the strip. The attached activity must
 * act as both IMainActivity and StreamsCallbacks; onAttach casts it to both and onDetach drops
 * both references.
 */
package dk.beldelin.app.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.StreamsPagerAdapter;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.enums.MainActivityState;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.interfaces.IMainActivity;
import dk.beldelin.app.interfaces.IMainActivityStateChangeListener;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.stream.StreamType;
import dk.beldelin.app.views.BeldelinListView;

public class StreamsFragment extends ResumableFragment implements ViewPager.OnPageChangeListener, Animator.AnimatorListener, IMainActivityStateChangeListener
{
	
	public interface StreamsCallbacks
	{
		public void streamsPageChanged();
	}
	
	public StreamsCallbacks mListener;
	public ViewPager mPager;
	public StreamsPagerAdapter mAdapter;
	public PagerTabStrip mPagerTabStrip;
	public IMainActivity mainActivity;
	/**
	 * -1 means no page has been selected yet, so the first selection has no previous page to
	 * deactivate.
	 */
	public int mLastPosition = -1;
	
	/**
	 * Base strip height in pixels, converted from 30 dp in onCreateView.
	 */
	public int mOriginalHeight;

	/**
	 * Set and cleared by this fragment's own animator callbacks, which startAnimation registers.
	 */
	public boolean animating = false;

	public BeldelinListView.ScrollDirection animationDirection = BeldelinListView.ScrollDirection.Up;
	
	/**
	 * Animates the strip from its current height to the base height plus the action bar height. A
	 * request is dropped while an expanding animation is still running, so repeated calls do not
	 * restart it.
	 */
	public void expand()
	{
		if (mPagerTabStrip == null) return;
		if (animating && animationDirection == BeldelinListView.ScrollDirection.Up) return;
		
		int currentHeight = mPagerTabStrip.getHeight();
		int stripHeight = mOriginalHeight + getActionBarHeight();
		int interpolator = android.R.interpolator.decelerate_cubic;
		startAnimation(currentHeight, stripHeight, interpolator);
		animationDirection = BeldelinListView.ScrollDirection.Up;
	}

	/**
	 * Compares the stream type of the pager's current page with the given one; needs onCreateView
	 * to have run so the pager and adapter exist.
	 */
	public boolean isActiveStream(StreamType type)
	{
		int position = mPager.getCurrentItem();
		StreamType streamType = mAdapter.streamTypeList.get(position); 
		return streamType.streamType == type.streamType;
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		animating = true;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mainActivity = (IMainActivity) activity;
		mainActivity.addListener(this);
		// Both casts throw ClassCastException if the activity lacks either interface.
		mListener = (StreamsCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_streams, container, false);

		mPagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pager_title_strip);
		mPagerTabStrip.setTabIndicatorColorResource(R.color.stream_strip_background);
		mOriginalHeight = Helper.getPixelsFromDp(30);

		mPager = (ViewPager) view.findViewById(R.id.pager);
		mAdapter = new StreamsPagerAdapter(getChildFragmentManager());
		mAdapter.stripHeight = mOriginalHeight;
		mPager.setAdapter(mAdapter);
		
		// The listener is attached only after setCurrentItem(1), so that opening page is tracked
		// here instead of through onPageSelected.
		String pageTitle = mPager.getAdapter().getPageTitle(1).toString();
		SiteSettingsDataController.getInstance().getActiveSiteSetting();
		TrackingHelper.trackScreenView(BeldelinApplication.instance, getActivity(), pageTitle);
		
		mPager.setCurrentItem(1);
		// Keeps up to three pages on each side of the current one alive, so their lists and
		// adapters survive page switches.
		mPager.setOffscreenPageLimit(3);
		mPager.setOnPageChangeListener(this);
		return view;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mainActivity.removeListener(this);
		mListener = null;
		mainActivity = null;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		if (mLastPosition > -1 && position != mLastPosition)
		{
			// The fragment for the page being left is paused, which also stops its banner loading.
			StreamListFragment fragment = (StreamListFragment) mAdapter.getItem(mLastPosition);
			fragment.setActive(false);
		}
		mLastPosition = position;
		
		mListener.streamsPageChanged();
		getActionBar().show();
		expand();
		
		String pageTitle = mPager.getAdapter().getPageTitle(position).toString();
		
		SiteSettingsDataController.getInstance().getActiveSiteSetting();
		TrackingHelper.trackScreenView(BeldelinApplication.instance, getActivity(), pageTitle);
		
		StreamListFragment fragment = (StreamListFragment) mAdapter.getItem(position);
		fragment.setActive(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		expand();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each frame writes the animated integer into the strip's layout height and reapplies the
	 * params so the strip is laid out again. For example, going from 60 to 150 pixels, the height
	 * steps from 60 to 150 over 250 ms along the given interpolator.
	 */
	public final void startAnimation(int startValue, int endValue, int interpolator)
	{
		ValueAnimator heightValueAnimator = ValueAnimator.ofInt(startValue, endValue);
		heightValueAnimator.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), interpolator));
		heightValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int animatedValue = (Integer) animation.getAnimatedValue();

				ViewPager.LayoutParams stripLayoutParams = (ViewPager.LayoutParams) mPagerTabStrip.getLayoutParams();
				stripLayoutParams.height = animatedValue;
				mPagerTabStrip.setLayoutParams(stripLayoutParams);
				mPagerTabStrip.invalidate();
			}
		});

		heightValueAnimator.addListener(this);
		heightValueAnimator.setDuration(250);
		heightValueAnimator.start();
	}

	@Override
	public void stateChanged(MainActivityState state)
	{
	}

	@Override
	public void siteChanged(SiteSetting newSiteSetting)
	{
	}
}
