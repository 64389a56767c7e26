/*
 * Seven-parameter function type; it declares no invoke method of its own.
 */
package app.function;

import kotlin.Function;

public interface Function7<P1, P2, P3, P4, P5, P6, P7, R> extends Function<R> {
}
