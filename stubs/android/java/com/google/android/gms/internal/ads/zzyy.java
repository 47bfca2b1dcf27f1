// Stand-in for a Google Mobile Ads SDK internal: builds an ad request, holding the network extras (BannerHelper).
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public final class zzyy {
    /** Network extras, keyed by the adapter class name. */
    public final Bundle zzclz = new Bundle();
}
