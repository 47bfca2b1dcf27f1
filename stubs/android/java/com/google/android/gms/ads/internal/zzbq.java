// Stand-in for a Google Mobile Ads SDK internal: a callback of the search ad task (zzbt), which that task does not use.
package com.google.android.gms.ads.internal;

public interface zzbq {
}
