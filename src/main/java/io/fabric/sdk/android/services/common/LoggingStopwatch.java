package io.fabric.sdk.android.services.common;

import android.os.SystemClock;
import android.util.Log;

/**
 * Individual named stopwatch that logs at VERBOSE level.
 * Will not do any work unless the tag is loggable at VERBOSE level.
 */
 public final class LoggingStopwatch {
 	private final String tag;
	private final String label;
 	private final boolean disabled;
 	private long startTime, elapsedTime;

    /**
     * @param label label printed before the elapsed time
     * @param tag logging tag
     */
    public LoggingStopwatch(final String label, final String tag) {
        this.label = label;
        this.tag = tag;
        // Loggability is checked once here, so changing the log level later does not enable or
        // disable this stopwatch.
        disabled = !Log.isLoggable(tag, Log.VERBOSE);
    }

    /**
     * Call this before the region of code that you want to measure.
     */
    public final synchronized void start() {
        if (!disabled) {
            // Uses elapsedRealtime so wall-clock changes do not skew the measurement.
            startTime = SystemClock.elapsedRealtime();
            elapsedTime = 0;
        }
    }
    
    /**
     * Call this after the region of code that you want to measure.
     */
    public final synchronized void stop() {
        // A zero elapsedTime marks "not yet stopped", so only the first stop after start logs; a
        // stop that measures 0 ms leaves it zero and a later stop logs again.
        if (!disabled && elapsedTime == 0) {
            elapsedTime = SystemClock.elapsedRealtime() - startTime;
            Log.v(tag, label + ": " + elapsedTime + "ms");
        }
    }
}
