// Stand-in for a Google Mobile Ads SDK internal: where the SDK's settings (zzaan) are read (zzbt).
package com.google.android.gms.internal.ads;

public final class zzwu {
    public static final zzwu zzclj = new zzwu();

    public final Settings zzclp = new Settings();

    public static final class Settings {
        public <T> T zzd(zzaan<T> setting) {
            return setting.value;
        }
    }
}
