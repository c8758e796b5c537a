// Stand-in for Crashlytics: no crash reporting backend here, so starting the kit sets nothing up.
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    protected void onStart(Context context) {
    }
}
