// Stand-in for a Google Mobile Ads SDK internal: a loaded custom-template ad that takes clicks and impressions (ClickCardView); with no ad service none is ever made.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public interface zzaea extends NativeCustomTemplateAd {
    void performClick(String assetName);

    void recordImpression();
}
