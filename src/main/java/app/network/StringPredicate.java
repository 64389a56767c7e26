/*
 * Single-method String test; PREDICATES reaches a singleton that hands out two shared constant
 * predicates.
 */
package app.network;

public interface StringPredicate {
    /**
     * Shortcuts
     */
    StringPredicates PREDICATES = StringPredicates.INSTANCE;

    boolean test(String argument);

    /**
     * Shortcuts
     */
    final class StringPredicates {

        static final StringPredicates INSTANCE = new StringPredicates();

        /**
         * Both constants ignore their argument, so even null yields the fixed result.
         */
        private static final StringPredicate ALWAYS_TRUE = value -> true;

        private static final StringPredicate ALWAYS_FALSE = value -> false;

        /**
         * The private constructor leaves INSTANCE as the only instance.
         */
        private StringPredicates() {}

        public final StringPredicate getAlwaysFalse() {
            return ALWAYS_FALSE;
        }

        public final StringPredicate getAlwaysTrue() {
            return ALWAYS_TRUE;
        }
    }
}
