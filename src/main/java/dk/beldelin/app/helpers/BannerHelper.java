/*
 * Sets up and loads ad banners. prepareBanner fixes the ad unit id and the allowed sizes.
 * loadBanner then builds a request carrying site and fold targeting and loads it, relying on the
 * unit id and sizes set before.
 */
package dk.beldelin.app.helpers;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.beldelin.app.model.dto.common.SiteSetting;

public class BannerHelper
{
    public static void prepareBanner(PublisherAdView bannerAd, AdSize[] eAdSize)
    {
        bannerAd.setAdUnitId("YOUR_AD_UNIT_ID");

        bannerAd.setAdSizes(eAdSize);
    }

    public static void loadBanner(PublisherAdView bannerAd, SiteSetting siteSetting, boolean isAboveTheFold)
    {
        // Without a site setting there is no targeting data, so the load is skipped after logging.
        if (siteSetting == null)
        {
            Log.e("BannerHelper", "SiteSetting was null!");
            return;
        }

        Bundle bundle = new Bundle();

        bundle.putString("Website", siteSetting.siteNameClean);
        // The fold value is "atf" when the banner sits above the fold and "btf" otherwise.
        bundle.putString("fold", (isAboveTheFold) ? "atf" : "btf");

        // INVISIBLE keeps the banner's layout space while hiding it, unlike GONE.
        bannerAd.setVisibility(View.INVISIBLE);

        bannerAd.getAdUnitId();

        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        // Pass the custom targeting as AdMob network extras
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

        // A SecurityException from building or loading is swallowed, so the banner simply stays
        // invisible.
        try {
            PublisherAdRequest request = builder.build();
            bannerAd.loadAd(request);
        } catch (SecurityException securityException) {
            // Ignore
        }
    }
}
