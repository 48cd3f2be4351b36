// Stand-in for the AdMob mediation adapter class; ad requests key their network extras by it.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
