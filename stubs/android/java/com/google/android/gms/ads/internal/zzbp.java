// Stand-in for a Google Mobile Ads SDK internal: the state of a search ad request that zzbs and zzbt read and fill.
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.zzcu;

import java.util.concurrent.Future;

public class zzbp {
    public final VersionInfo zzbob = new VersionInfo();
    public Context mContext;
    /** Where the built URL is loaded. */
    public WebView zzbqx;
    /** The ad signals helper once zzbqv has given it. */
    public zzcu zzbqy;
    public Future<zzcu> zzbqv;
    public zzbu zzbqw;

    /** The key that leads the built URL. */
    public String zzkx() {
        return zzbqw.zzbre;
    }

    public static final class VersionInfo {
        public String zzdp;
    }
}
