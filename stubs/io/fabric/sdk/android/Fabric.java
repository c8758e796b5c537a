// Stand-in for Fabric: no crash reporting backend here; Fabric.with starts the given kits once and
// records that Fabric is initialised.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    /** Initialises Fabric with the given kits; later calls return the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            for (Kit kit : kits) {
                kit.onStart(context);
            }
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }
}
