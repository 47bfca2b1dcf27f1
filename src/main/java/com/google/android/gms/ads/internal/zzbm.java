/*
 * Scheduled refresh step: clears the pending-refresh flag, then reloads the stored request on the
 * ad view if it is still alive and passes the zzc check. Otherwise it reschedules through zzblr.
 */
package com.google.android.gms.ads.internal;

import com.google.android.gms.internal.ads.zzwb;

import dk.beldelin.app.helpers.Helper;

import java.lang.ref.WeakReference;

public final class zzbm implements Runnable {
    public final WeakReference zzbqs;
    public final zzbl zzbqt;

    public zzbm(zzbl refreshState, WeakReference adViewRef) {
        this.zzbqt = refreshState;
        this.zzbqs = adViewRef;
    }

    @Override
    public final void run() {
        // Cleared first so the flag is reset even when the view is gone or the refresh is
        // postponed.
        this.zzbqt.zzbqp = false;
        // The weak reference lets the view be collected; if it has been, nothing runs and nothing
        // is rescheduled.
        zza adView = (zza) this.zzbqs.get();
        if (adView != null) {
            zzwb adRequest = this.zzbqt.zzbqo;
            if (adView.zzc(adRequest)) {
                adView.zzb(adRequest);
                return;
            }
            Helper.zzen("Ad is not visible. Not refreshing ad.");
            // Try again in a minute while the ad stays hidden
            adView.zzblr.zza(adRequest, 60000L);
        }
    }
}
