// Stand-in for Google Mobile Ads' PublisherAdRequest: a request that holds its network extras, which no ad service answers.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public final class PublisherAdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle networkExtras;

    private PublisherAdRequest(Builder builder) {
        this.networkExtras = new Bundle(builder.networkExtras);
    }

    public static final class Builder {
        /** Network extras, keyed by the adapter class name. */
        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.putBundle(adapterClass.getName(), networkExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
