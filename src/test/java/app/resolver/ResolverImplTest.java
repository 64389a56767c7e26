/*
 * Builds a resolver through a chain of factories around one item source. It checks that the
 * provider hands out a single resolver, while each resolve call makes a new inner resolver over
 * the same source.
 */
package app.resolver;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.inject.Provider;
import org.junit.Test;
import query.Query;
import source.ItemSource;

public class ResolverImplTest {
    @Test
    public void resolvesThroughFactoryChain() {
        ItemSource source = new ItemSource() {};
        Query query = new Query() {};
        Provider<Resolver> provider = ResolverImpl.provide(
                ResolverDelegate.of(ItemResolverFactory.of(ItemFactory.of(() -> source))));
        Resolver resolver = provider.get();
        assertSame(resolver, provider.get());

        Resolution first = resolver.resolve(query);
        Resolution second = resolver.resolve(query);
        // Each resolution keeps the exact query object it was given.
        assertSame(query, first.query);
        assertSame(source, first.resolver.item.source);
        assertNotSame(first.resolver, second.resolver);
    }
}
