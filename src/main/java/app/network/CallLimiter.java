/*
 * Limiter contract in which each method takes a name, three long timings, a TimeUnit and a count;
 * waitLegacy takes its count as a long.
 */
package app.network;

import java.util.concurrent.TimeUnit;

public interface CallLimiter {
    void acquire(String name, long timeout, long retryAfter, long requestTimeLimit, TimeUnit timeoutUnit, int maxRequestsPerUnit);

    @Deprecated
    void waitLegacy(String name, long timeout, long retryAfter, long requestTimeLimit, TimeUnit timeoutUnit, long maxRequestsPerUnit);
}
