/* Stand-in for the Google Mobile Ads SDK, which cannot be had here: it serves no ad. */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    /** The code a listener hears when no ad is served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
