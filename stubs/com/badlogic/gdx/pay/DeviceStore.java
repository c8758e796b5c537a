// Stand-in for this device's store, offered by PurchaseSystem when no manager is set: no store
// backend here; it installs, restores nothing and answers every purchase unpaid unless a test
// makes it answer paid. Answers reach the observer later, on the game's thread, as a real store's do.
package com.badlogic.gdx.pay;

import java.util.Date;

import com.badlogic.gdx.Gdx;

public class DeviceStore implements PurchaseManager {
    private PurchaseObserver observer;
    private boolean installed;
    private boolean paid;

    /** Test only: makes purchases answer paid (true) or unpaid (false, the default). */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public String storeName() {
        return "DeviceStore";
    }

    @Override
    public void install(final PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        installed = true;
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                observer.handleInstall();
            }
        });
    }

    @Override
    public boolean installed() {
        return installed;
    }

    @Override
    public void dispose() {
        observer = null;
        installed = false;
    }

    @Override
    public void purchase(final String identifier) {
        final PurchaseObserver observer = installedObserver();
        if (paid) {
            final Transaction transaction = new Transaction();
            transaction.setIdentifier(identifier);
            transaction.setStoreName(storeName());
            transaction.setPurchaseTime(new Date());
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    observer.handlePurchase(transaction);
                }
            });
        } else {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    observer.handlePurchaseCanceled();
                }
            });
        }
    }

    @Override
    public void purchaseRestore() {
        final PurchaseObserver observer = installedObserver();
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                observer.handleRestore(new Transaction[0]);
            }
        });
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }

    private PurchaseObserver installedObserver() {
        if (observer == null) {
            throw new IllegalStateException("DeviceStore is not installed");
        }
        return observer;
    }
}
