/*
 * Runnable that hands a stored response to a listener held by the dispatcher, if one is set, then
 * reports a value taken from that response back to the dispatcher.
 */
package com.google.android.gms.ads.internal;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzabu;

import dk.beldelin.app.helpers.Helper;

public final class zzbi implements Runnable {
    public final zzbb zzbqi;
    public final zzabu zzbmq;

    public zzbi(zzbb adDispatcher, zzabu adResponse) {
        this.zzbqi = adDispatcher;
        this.zzbmq = adResponse;
    }

    @Override
    public final void run() {
        try {
            // Both calls are skipped when no listener is set; a RemoteException from either is
            // logged rather than thrown.
            if (this.zzbqi.zzbls.zzbtd != null) {
                this.zzbqi.zzbls.zzbtd.zza(this.zzbmq);
                this.zzbqi.zzb(this.zzbmq.zzsc());
            }
        } catch (RemoteException e) {
            Helper.zzd("#007 Could not call remote method.", e);
        }
    }
}
