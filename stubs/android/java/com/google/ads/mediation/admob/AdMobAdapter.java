// Stand-in for the AdMob mediation adapter: its class name keys the AdMob network extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
