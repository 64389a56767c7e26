/*
 * Forwards a timeout in any unit to CallLimiter.acquire, filling the other arguments with fixed
 * values.
 */
package app.network;

import java.util.concurrent.TimeUnit;

public class TimeoutCaller {

    private final CallLimiter client;

    public TimeoutCaller(CallLimiter client) {
        this.client = client;
    }

    public void acquireWithTimeout(String method, long timeout, TimeUnit timeoutUnit) {
        long timeoutMillis = timeoutUnit.toMillis(timeout);
        // The unit is MILLISECONDS to match the conversion; for example, 2 seconds arrive as 2000.
        client.acquire(method, timeoutMillis, 1L, 10000L, TimeUnit.MILLISECONDS, 50);
    }
}
