// Stand-in for a Google Mobile Ads SDK internal: refreshes an ad manager (zza) after a delay by posting zzbm.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.zzwb;

import java.lang.ref.WeakReference;

public final class zzbl {
    /** Whether a refresh is waiting; zzbm clears it when it runs. */
    public boolean zzbqp;
    /** The request the waiting refresh runs. */
    public zzwb zzbqo;
    private final WeakReference<zza> adManagerRef;

    public zzbl(zza adManager) {
        this.adManagerRef = new WeakReference<>(adManager);
    }

    public void zza(zzwb request, long delayMillis) {
        if (zzbqp) {
            return;
        }
        zzbqo = request;
        zzbqp = true;
        new Handler(Looper.getMainLooper()).postDelayed(new zzbm(this, adManagerRef), delayMillis);
    }
}
