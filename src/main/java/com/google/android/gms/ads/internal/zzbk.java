/*
 * Runnable that passes a template ad to the handler registered for that ad's custom template id,
 * logging any RemoteException instead of throwing it.
 */
package com.google.android.gms.ads.internal;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzadx;

import dk.beldelin.app.helpers.Helper;

public final class zzbk implements Runnable {
    public final zzbb zzbqi;
    public final zzadx zzbmr;

    public zzbk(zzbb adDispatcher, zzadx templateAd) {
        this.zzbqi = adDispatcher;
        this.zzbmr = templateAd;
    }

    @Override
    public final void run() {
        try {
            String customTemplateId = this.zzbmr.getCustomTemplateId();
            // The handler is looked up by template id in the zzbth map, so an id with no entry
            // there makes the map lookup return null.
            this.zzbqi.zzbls.zzbth.get(customTemplateId).zzb(this.zzbmr);
        } catch (RemoteException e) {
            Helper.zzd("#007 Could not call remote method.", e);
        }
    }
}
