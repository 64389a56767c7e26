/*
 * Resolver that forwards each query to a ResolverDelegate. provide wraps one new instance in a
 * Dagger InstanceFactory, so every get on that provider returns the same object.
 */
package app.resolver;

import dagger.internal.InstanceFactory;
import javax.inject.Provider;
import query.Query;

public final class ResolverImpl implements Resolver {

    private final ResolverDelegate delegate;

    public ResolverImpl(ResolverDelegate delegate) {
        this.delegate = delegate;
    }

    public static Provider<Resolver> provide(ResolverDelegate delegate) {
        return InstanceFactory.create(new ResolverImpl(delegate));
    }

    @Override
    public Resolution resolve(Query input) {
        return delegate.resolve(input);
    }

}
