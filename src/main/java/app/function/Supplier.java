package app.function;

import kotlin.Function;

/**
 * Function of no arguments; invoke produces the R declared on Function.
 */
public interface Supplier<R> extends Function<R> {
    R invoke();
}
