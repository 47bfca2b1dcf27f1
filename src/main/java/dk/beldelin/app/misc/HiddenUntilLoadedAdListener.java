/*
 * Ad listener that reveals a banner view once its ad has loaded, holding the view only weakly so
 * the listener does not keep it alive.
 */
package dk.beldelin.app.misc;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;

public class HiddenUntilLoadedAdListener extends AdListener {

    public WeakReference<PublisherAdView> mBannerViewRef;

    public HiddenUntilLoadedAdListener(PublisherAdView view) {
        mBannerViewRef = new WeakReference<>(view);
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLoaded() {
        // Null once the view has been garbage-collected; then nothing happens.
        View view = mBannerViewRef.get();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

}
