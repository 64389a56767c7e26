package app.function;

import core.BaseFunction;

/**
 * Function of one argument of type P1 producing a result R.
 */
public interface Function1<P1, R> extends BaseFunction<R> {
    R invoke(P1 p1);
}
