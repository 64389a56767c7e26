/*
 * Records every call that a fake CallLimiter receives and checks exactly how TimeoutCaller and
 * TimeoutHelper forward their arguments to it.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class TimeoutCallerTest {
    private final List<Object> calls = new ArrayList<>();
    private final CallLimiter limiter = new CallLimiter() {
        @Override
        public void acquire(String n, long t, long r, long l, TimeUnit u, int m) {
            calls.add(Arrays.asList("acquire", n, t, r, l, u, m));
        }

        @Override
        public void waitLegacy(String n, long t, long r, long l, TimeUnit u, long m) {
            calls.add(Arrays.asList("waitLegacy", n, t, r, l, u, m));
        }
    };

    @Test
    public void callerAndHelperForwardToLimiter() {
        new TimeoutCaller(limiter).acquireWithTimeout("m", 5, TimeUnit.SECONDS);
        TimeoutHelper.acquire(limiter, "n", 1L, 2L, 3L, TimeUnit.SECONDS, 4);
        // The caller converts 5 seconds to 5000 milliseconds and supplies 1, 10000, MILLISECONDS
        // and 50 itself. The helper passes its arguments straight to waitLegacy, widening the int
        // 4 to a long.
        assertEquals(Arrays.asList(
                Arrays.asList("acquire", "m", 5000L, 1L, 10000L, TimeUnit.MILLISECONDS, 50),
                Arrays.asList("waitLegacy", "n", 1L, 2L, 3L, TimeUnit.SECONDS, 4L)), calls);
    }
}
