// Stand-in for a Google Mobile Ads SDK internal: the failure of adding ad signals to a URL (zzcu, zzbt).
package com.google.android.gms.internal.ads;

public class zzcv extends Exception {
}
