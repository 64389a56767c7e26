package app.function;

import core.BaseFunction;

/**
 * Function of no arguments; invoke produces the R declared on BaseFunction.
 */
public interface Supplier<R> extends BaseFunction<R> {
    R invoke();
}
