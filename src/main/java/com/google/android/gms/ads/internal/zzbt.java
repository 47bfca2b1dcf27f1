package com.google.android.gms.ads.internal;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.graphics.drawable.AnimationUtilsCompat;
import android.webkit.WebView;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.google.android.gms.internal.ads.zzaan;
import com.google.android.gms.internal.ads.zzcu;
import com.google.android.gms.internal.ads.zzcv;
import com.google.android.gms.internal.ads.zzwu;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class zzbt extends AsyncTask {
    public final zzbp zzbra;

    public zzbt(zzbp adRequestProcessor, zzbq taskCallback) {
        this.zzbra = adRequestProcessor;
    }

    @Override
    public final void onPostExecute(Object obj) {
        String str = (String) obj;
        WebView webView = this.zzbra.zzbqx;
        // Runs on the main thread; nothing loads if the web view is gone or no URL came back.
        if (webView == null || str == null) {
            return;
        }
        webView.loadUrl(str);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Wait a bounded time for the ad data helper before building the URL
        try {
            zzbp adRequestProcessor = this.zzbra;
            // The timeout in milliseconds comes from a flag; if the wait fails, zzbqy keeps its
            // earlier value.
            adRequestProcessor.zzbqy = adRequestProcessor.zzbqv.get(((Long) zzwu.zzclj.zzclp.zzd(zzaan.zzcvi)).longValue(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            AnimationUtilsCompat.zzc("", e);
        }
        zzbp adRequestProcessor2 = this.zzbra;
        Uri.Builder appendQueryParameter = new Uri.Builder().scheme("https://").appendEncodedPath(zzwu.zzclj.zzclp.zzd(zzaan.zzcvg)).appendQueryParameter("query", adRequestProcessor2.zzbqw.zzbrd).appendQueryParameter("pubId", adRequestProcessor2.zzbqw.zzbrb);
        Map<String, String> map = adRequestProcessor2.zzbqw.zzbrc;
        // zzbrc is a TreeMap, so extra parameters follow query and pubId in key order.
        for (String str : map.keySet()) {
            appendQueryParameter.appendQueryParameter(str, map.get(str));
        }
        Uri build = appendQueryParameter.build();
        Uri uri = build;
        zzcu adData = adRequestProcessor2.zzbqy;
        // Without the helper, or when it throws zzcv, the unprocessed URI is used.
        if (adData != null) {
            try {
                uri = adData.zza(build, adRequestProcessor2.mContext, null, false, null, null);
            } catch (zzcv e2) {
                AnimationUtilsCompat.zzc("Unable to process ad data", e2);
            }
        }
        String urlKey = adRequestProcessor2.zzkx();
        String encodedQuery = uri.getEncodedQuery();
        // Result is key, "#", then the encoded query; key "k" with query "a=1" gives "k#a=1".
        return GeneratedOutlineSupport.outline9(GeneratedOutlineSupport.outline3(encodedQuery, GeneratedOutlineSupport.outline3(urlKey, 1)), urlKey, "#", encodedQuery);
    }
}
