/* Stand-in for Fabric, which cannot be had here: it starts no kit. */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
