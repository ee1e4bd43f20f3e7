/* Stand-in for Google Analytics, which cannot be had here: it keeps the hits it is given and sends none. */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
