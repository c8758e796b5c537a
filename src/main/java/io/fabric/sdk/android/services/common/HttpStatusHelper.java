package io.fabric.sdk.android.services.common;

/**
 * Helper class for HTTP status codes. Provides utility methods for working
 * with Http status codes.
 */
public final class HttpStatusHelper {

    /**
     * @param httpStatus HTTP status code
     * @return <code>0</code> for 2xx and 4xx codes, <code>1</code> for all other codes.
     */
    public static int isRetryableStatus(final int httpStatus) {
        // Only 3xx and codes outside 200-499 map to 1, so 1xx and negative values also count as
        // retryable; every 5xx and above gives 1.
        return (httpStatus >= 200 && httpStatus <= 299
                ? 0
                : (httpStatus >= 300 && httpStatus <= 399
                        ? 1
                        : (httpStatus >= 400 && httpStatus <= 499 ? 0 : 1)));
    }
}
