// Stand-in for Google Mobile Ads' NativeAd: only its Image type and the image's address, for the assets of a native ad.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
