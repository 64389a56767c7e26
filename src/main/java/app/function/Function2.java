/*
 * Two-argument function type: invoke maps a P1 and a P2 to an R.
 */
package app.function;

import kotlin.Function;

public interface Function2<P1, P2, R> extends Function<R> {
    R invoke(P1 p1, P2 p2);
}
