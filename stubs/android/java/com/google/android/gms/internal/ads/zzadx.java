// Stand-in for a Google Mobile Ads SDK internal: a custom-template ad, as zzbk hands it on; with no ad service none is ever made.
package com.google.android.gms.internal.ads;

public interface zzadx {
    String getCustomTemplateId();
}
