/*
 * Callable run off the caller's thread that builds a zzcu helper from the processor's zzbob.zzdp
 * value and context, for the processor to wait on.
 */
package com.google.android.gms.ads.internal;

import com.google.android.gms.internal.ads.zzct;
import com.google.android.gms.internal.ads.zzcu;

import java.util.concurrent.Callable;

public final class zzbs implements Callable {
    public final zzbp zzbra;

    public zzbs(zzbp adRequestProcessor) {
        this.zzbra = adRequestProcessor;
    }

    @Override
    public final Object call() throws Exception {
        return new zzcu(zzct.zza(this.zzbra.zzbob.zzdp, this.zzbra.mContext, false));
    }
}
