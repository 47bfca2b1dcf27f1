// Stand-in for Google Mobile Ads' NativeAd: only its Image type, for the assets of a native ad.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
    public abstract static class Image {
    }
}
