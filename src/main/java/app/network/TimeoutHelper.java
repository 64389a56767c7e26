/*
 * Static bridge from acquire-style arguments to the deprecated CallLimiter.waitLegacy.
 */
package app.network;

import java.util.concurrent.TimeUnit;

public final class TimeoutHelper {

    public static void acquire(
        CallLimiter client,
        String name,
        long timeout,
        long retryAfter,
        long requestTimeLimit,
        TimeUnit timeoutUnit,
        int maxRequestsPerUnit
    ) {
        // The int request count widens to the long that waitLegacy takes.
        client.waitLegacy(name, timeout, retryAfter, requestTimeLimit, timeoutUnit, maxRequestsPerUnit);
    }
}
