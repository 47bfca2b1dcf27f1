// Stand-in for Google Mobile Ads' PublisherAdRequest: a request with nothing to target, since no ad service answers it.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
