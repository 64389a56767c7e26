/*
 * Builds a new Resolution on each resolve call from the query and an ItemResolver taken from the
 * provider. The provider is asked on every call, so its scoping decides whether resolvers are
 * shared between calls.
 */
package app.resolver;

import javax.inject.Provider;
import query.Query;

public final class ResolverDelegate {

    private final Provider<ItemResolver> source;

    public ResolverDelegate(Provider<ItemResolver> source) {
        this.source = source;
    }

    public static Resolution create(ItemResolver source, Query input) {
        return new Resolution(source, input);
    }

    public static ResolverDelegate of(Provider<ItemResolver> source) {
        return new ResolverDelegate(source);
    }

    public Resolution resolve(Query input) {
        return create(source.get(), input);
    }

}
