// Stand-in for Fabric's Kit: the base of the kits Fabric starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    /** Starts the kit; Fabric calls it once when the kit is given to Fabric.with. */
    protected abstract void onStart(Context context);
}
