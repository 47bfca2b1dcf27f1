// Stand-in for a Google Mobile Ads SDK internal: a built ad request (BannerHelper), which no ad service answers.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public final class zzyx {
    private final Bundle networkExtras;

    public zzyx(zzyy builder) {
        this.networkExtras = new Bundle(builder.zzclz);
    }
}
