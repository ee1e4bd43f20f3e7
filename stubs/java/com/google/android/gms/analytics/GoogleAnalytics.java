/* Stand-in for Google Analytics, which cannot be had here: it keeps the hits it is given and sends none. */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
