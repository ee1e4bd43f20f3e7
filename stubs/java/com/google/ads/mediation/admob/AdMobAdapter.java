/* Stand-in for the Google Mobile Ads SDK, which cannot be had here: it serves no ad. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
