// Stand-in for a Google Mobile Ads SDK internal: a setting with its value, as zzbt reads it through zzwu.
package com.google.android.gms.internal.ads;

public final class zzaan<T> {
    /** Host and path of the search ad page; a reserved name that never resolves, since no ad service is rebuilt. */
    public static final zzaan<String> zzcvg = new zzaan<>("ads.invalid/search");
    /** How long to wait for the ad signals, in milliseconds. */
    public static final zzaan<Long> zzcvi = new zzaan<>(2000L);

    final T value;

    private zzaan(T value) {
        this.value = value;
    }
}
