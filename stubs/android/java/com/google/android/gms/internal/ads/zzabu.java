// Stand-in for a Google Mobile Ads SDK internal: a native ad response, as zzbi hands it on; with no ad service none is ever made.
package com.google.android.gms.internal.ads;

public interface zzabu {
    /** The ad that the response carries. */
    Object zzsc();
}
