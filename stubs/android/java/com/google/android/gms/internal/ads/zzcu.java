// Stand-in for a Google Mobile Ads SDK internal: adds collected ad signals to an ad URL (zzbt); it has none, so the URL stays as it is.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

public final class zzcu {
    public zzcu(zzct signals) {
    }

    public Uri zza(Uri uri, Context context, View view, boolean clicked, View rootView, Activity activity) throws zzcv {
        return uri;
    }
}
