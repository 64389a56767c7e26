/*
 * Single-method predicate: accept decides whether a given name passes the filter.
 */
package app.filter;

public interface NameFilter {
    boolean accept(String name);
}
