// Stand-in for gdx-pay's old PurchaseSystem entry point, absent from the 1.x jars: holds the
// purchase manager, and with none set offers this device's store (DeviceStore).
package com.badlogic.gdx.pay;

public class PurchaseSystem {
    private static PurchaseManager manager;

    /** Sets the purchase manager; null goes back to the device store. */
    public static synchronized void setManager(PurchaseManager manager) {
        PurchaseSystem.manager = manager;
    }

    /** Answers whether a purchase manager is available; the device store always is. */
    public static synchronized boolean hasManager() {
        // Always true here; gdx-pay's is false until a manager is set.
        return getManager() != null;
    }

    /** The set purchase manager, or the device store if none is set. */
    public static synchronized PurchaseManager getManager() {
        if (manager == null) {
            manager = new DeviceStore();
        }
        return manager;
    }

    /** Installs the current purchase manager with the given observer and config. */
    public static void install(PurchaseObserver observer, PurchaseManagerConfig config) {
        getManager().install(observer, config, true);
    }
}
