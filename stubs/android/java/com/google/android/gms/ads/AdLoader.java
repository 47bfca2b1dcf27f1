// Stand-in for Google Mobile Ads' AdLoader: no ad service is rebuilt, so every load is answered with no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/**
 * Unlike the SDK, which loads in the background and reports later, this stub calls
 * onAdFailedToLoad synchronously, before loadAd returns.
 */
public final class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public static final class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener onLoaded,
                                           NativeCustomTemplateAd.OnCustomClickListener onClick) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
