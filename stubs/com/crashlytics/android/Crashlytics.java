// Stand-in for Crashlytics: no crash reporting backend here; the kit only records that it started.
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public boolean started;

    @Override
    protected void onStart(Context context) {
        started = true;
    }
}
