/*
 * Background task that builds the ad request URL and then loads it into the processor's WebView.
 * It first waits, with a configured timeout, for the zzcu helper future. It then assembles the
 * query, lets the helper rewrite it, and prefixes the result with zzkx().
 */
package com.google.android.gms.ads.internal;

import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.zzaan;
import com.google.android.gms.internal.ads.zzcu;
import com.google.android.gms.internal.ads.zzcv;
import com.google.android.gms.internal.ads.zzwu;

import dk.beldelin.app.helpers.Helper;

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
    public final void onPostExecute(Object result) {
        // Runs on the UI thread; a null URL or a missing WebView means nothing is loaded.
        String url = (String) result;
        WebView webView = this.zzbra.zzbqx;
        if (webView == null || url == null) {
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        zzbp adRequestProcessor = this.zzbra;
        // Wait a bounded time for the ad data helper before building the URL
        try {
            // The timeout comes from config; on interruption, failure or timeout zzbqy keeps its
            // previous value, possibly null, and the URL is still built.
            adRequestProcessor.zzbqy = adRequestProcessor.zzbqv.get(zzwu.zzclj.zzclp.zzd(zzaan.zzcvi).longValue(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Helper.zzc("", e);
        }
        Uri.Builder builder = new Uri.Builder().scheme("https://").appendEncodedPath(zzwu.zzclj.zzclp.zzd(zzaan.zzcvg)).appendQueryParameter("query", adRequestProcessor.zzbqw.zzbrd).appendQueryParameter("pubId", adRequestProcessor.zzbqw.zzbrb);
        Map<String, String> map = adRequestProcessor.zzbqw.zzbrc;
        // Extra parameters follow query and pubId in the map's key order.
        for (String key : map.keySet()) {
            builder.appendQueryParameter(key, map.get(key));
        }
        Uri uri = builder.build();
        zzcu adData = adRequestProcessor.zzbqy;
        // Without a helper, or if it throws zzcv, the unprocessed URI is used.
        if (adData != null) {
            try {
                uri = adData.zza(uri, adRequestProcessor.mContext, null, false, null, null);
            } catch (zzcv e) {
                Helper.zzc("Unable to process ad data", e);
            }
        }
        String urlKey = adRequestProcessor.zzkx();
        String encodedQuery = uri.getEncodedQuery();
        // For example, query "cats", pubId "p1" and extras {a=1} give zzkx() +
        // "#query=cats&pubId=p1&a=1" when the helper leaves the URI unchanged.
        return urlKey + "#" + encodedQuery;
    }
}
