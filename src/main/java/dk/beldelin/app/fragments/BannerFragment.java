/*
 * A base fragment that shows one PublisherAdView banner from Google Mobile Ads, with subclasses
 * choosing the allowed ad sizes. onAttach takes the SiteSetting from the host activity, which must
 * implement IBannerData. onCreateView builds a fresh ad view inside an OnVisibleFrameLayout, and
 * that layout starts the load with that setting. The ad view's pause, resume and destroy calls
 * follow the fragment's own lifecycle.
 */
package dk.beldelin.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.beldelin.app.helpers.BannerHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.interfaces.IBannerData;
import dk.beldelin.app.misc.HiddenUntilLoadedAdListener;
import dk.beldelin.app.model.dto.common.SiteSetting;

public abstract class BannerFragment extends Fragment {

    // *********************************************************************
    // FIELDS
    // *********************************************************************

    public final static String TAG = BannerFragment.class.getSimpleName();

    /**
     * True once loadBanner has been called for the current ad view; onCreateView sets it back to
     * false.
     */
    public boolean mLoaded;
    public PublisherAdView mPublisherAdView;
    /**
     * Set in onAttach, before any view exists, so it is ready when the layout first becomes
     * visible.
     */
    public SiteSetting mSiteSetting;

    // *********************************************************************
    // LIFECYCLE METHODS
    // *********************************************************************

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement IBannerData.
        mSiteSetting = ((IBannerData) activity).getSiteSetting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout outerFl = new OnVisibleFrameLayout(getActivity());
        // 20dp of padding above and below the ad, converted to pixels.
        int margin = Helper.getPixelsFromDp(20);
        outerFl.setPadding(0, margin, 0, margin);
        // A recreated view gets a new ad view: the earlier one is destroyed, and the new one loads
        // when its window first becomes visible.
        if (mPublisherAdView != null)
            mPublisherAdView.destroy();
        mLoaded = false;
        mPublisherAdView = new PublisherAdView(getActivity());
        // getAdSizes is called for each new ad view, so a subclass may return different sizes on
        // each call.
        BannerHelper.prepareBanner(mPublisherAdView, getAdSizes());
        mPublisherAdView.setAdListener(new HiddenUntilLoadedAdListener(mPublisherAdView));
        outerFl.addView(mPublisherAdView);

        return outerFl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy comes after the last onPause, so the ad view is released here; onPause and
        // onResume use the field without a null check.
        mPublisherAdView.destroy();
        mPublisherAdView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad view is paused and resumed along with the fragment.
        mPublisherAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPublisherAdView.resume();
    }

    // *********************************************************************
    // HELPER CLASSES
    // *********************************************************************

    // Loads the banner the first time the layout's window becomes visible
    public class OnVisibleFrameLayout extends FrameLayout {

        public OnVisibleFrameLayout(Context context) {
            super(context);
        }

        @Override
        public void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            boolean visible = visibility == VISIBLE;

            // mLoaded is reset with each new view, so loadBanner runs once per ad view.
            if (!mLoaded && visible) {
                mLoaded = true;
                BannerHelper.loadBanner(mPublisherAdView, mSiteSetting, false);
            }
        }

    }

    // *********************************************************************
    // ABSTRACT METHODS
    // *********************************************************************

    public abstract AdSize[] getAdSizes();

}
