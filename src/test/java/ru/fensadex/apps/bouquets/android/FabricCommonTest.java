package ru.fensadex.apps.bouquets.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Log;

import io.fabric.sdk.android.services.common.HttpStatusHelper;
import io.fabric.sdk.android.services.common.LoggingStopwatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Checks which HTTP statuses the helper treats as retryable, and that the stopwatch logs once per
 * start only under a tag loggable at VERBOSE.
 */
@RunWith(RobolectricTestRunner.class)
public class FabricCommonTest {
    @Test
    public void onlyStatusesOutside2xxAnd4xxAreRetryable() {
        int[] statuses = {200, 299, 400, 499, 100, 301, 500, 503};
        // 1 marks a retryable status: 2xx and 4xx are not retryable, while 1xx, 3xx and 5xx are.
        int[] retryable = {0, 0, 0, 0, 1, 1, 1, 1};
        for (int i = 0; i < statuses.length; i++) {
            assertEquals("status " + statuses[i], retryable[i], HttpStatusHelper.isRetryableStatus(statuses[i]));
        }
    }

    @Test
    public void stopwatchLogsOncePerStartOnlyWhenVerboseIsLoggable() {
        ShadowLog.setLoggable("Timing", Log.VERBOSE);
        LoggingStopwatch stopwatch = new LoggingStopwatch("load", "Timing");
        LoggingStopwatch quiet = new LoggingStopwatch("load", "Quiet");
        stopwatch.start();
        quiet.start();
        // Under Robolectric this sleep advances the clock by exactly 5 ms, which lets the logged
        // message be matched exactly.
        SystemClock.sleep(5);
        stopwatch.stop();
        // The second stop has no matching start and must log nothing.
        stopwatch.stop();
        quiet.stop();
        assertEquals(1, ShadowLog.getLogsForTag("Timing").size());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Timing").get(0);
        assertEquals(Log.VERBOSE, item.type);
        assertEquals("load: 5ms", item.msg);
        // The Quiet tag was never made loggable, so its stopwatch writes no entry.
        assertTrue(ShadowLog.getLogsForTag("Quiet").isEmpty());
    }
}
