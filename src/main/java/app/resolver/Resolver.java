/*
 * Single-method contract that maps a Query to a Resolution.
 */
package app.resolver;

import query.Query;

public interface Resolver {

    Resolution resolve(Query input);

}
