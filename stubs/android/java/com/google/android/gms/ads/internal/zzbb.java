// Stand-in for a Google Mobile Ads SDK internal: the native ad manager whose listeners zzbi and zzbk hand loaded ads to; no ad service fills them.
package com.google.android.gms.ads.internal;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzabu;
import com.google.android.gms.internal.ads.zzadx;

import java.util.HashMap;
import java.util.Map;

public class zzbb {
    public final Listeners zzbls = new Listeners();

    /** Told of the ad that a delivered response carried; with no ad service there is nothing to keep. */
    public void zzb(Object ad) {
    }

    public static final class Listeners {
        /** Takes native ad responses; null when none is set. */
        public ResponseListener zzbtd;
        /** Takes custom-template ads, by template id. */
        public final Map<String, TemplateAdListener> zzbth = new HashMap<>();
    }

    public interface ResponseListener {
        void zza(zzabu response) throws RemoteException;
    }

    public interface TemplateAdListener {
        void zzb(zzadx ad) throws RemoteException;
    }
}
