// Stand-in for Google Mobile Ads' NativeCustomTemplateAd: a loaded custom-template ad's assets, clicks and impressions; with no ad service none is ever loaded.
package com.google.android.gms.ads.formats;

public interface NativeCustomTemplateAd {
    NativeAd.Image getImage(String assetName);

    CharSequence getText(String assetName);

    void performClick(String assetName);

    void recordImpression();

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
