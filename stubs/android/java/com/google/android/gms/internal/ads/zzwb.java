// Stand-in for a Google Mobile Ads SDK internal: an ad request as the ad manager (zza) runs and refreshes it.
package com.google.android.gms.internal.ads;

public final class zzwb {
}
