// Stand-in for a Google Mobile Ads SDK internal: a native ad image asset with its address (ClickCardView).
package com.google.android.gms.internal.ads;

import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;

public class zzade extends NativeAd.Image {
    public final Uri mUri;

    public zzade(Uri uri) {
        this.mUri = uri;
    }
}
