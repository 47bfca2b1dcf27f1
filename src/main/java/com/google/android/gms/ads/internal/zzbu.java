/*
 * Request parameters for the URL builder: a fixed publisher id, a query string and extra key-value
 * pairs.
 */
package com.google.android.gms.ads.internal;

import java.util.Map;
import java.util.TreeMap;

public final class zzbu {
    public String zzbre;
    public String zzbrd;
    public final String zzbrb;
    public final Map<String, String> zzbrc;

    public zzbu(String pubId) {
        this.zzbrb = pubId;
        // A TreeMap keeps extras sorted by key, fixing their URL order.
        this.zzbrc = new TreeMap<>();
    }
}
