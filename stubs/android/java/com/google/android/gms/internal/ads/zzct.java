// Stand-in for a Google Mobile Ads SDK internal: the ad signal collector (zzbs); no ad service is rebuilt, so it collects nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class zzct {
    private zzct() {
    }

    public static zzct zza(String sdkVersion, Context context, boolean background) {
        return new zzct();
    }
}
