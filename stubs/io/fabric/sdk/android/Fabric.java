/*
 * Stand-in for Fabric (io.fabric.sdk.android), which starts Crashlytics: starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
