// Stand-in for a Google Mobile Ads SDK internal: the ad manager that runs a request, or has zzblr retry it later (zzbm).
package com.google.android.gms.ads.internal;

import com.google.android.gms.internal.ads.zzwb;

public abstract class zza {
    public final zzbl zzblr = new zzbl(this);

    /** Whether the request may run now (the ad is visible). */
    public abstract boolean zzc(zzwb request);

    /** Runs the request. */
    public abstract boolean zzb(zzwb request);
}
