/*
 * Dagger factory that builds a new ItemResolver on every get call around the Item its provider
 * returns at that moment. create builds one directly from a given Item.
 */
package app.resolver;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ItemResolverFactory implements Factory<ItemResolver> {

    private final Provider<Item> source;

    public ItemResolverFactory(Provider<Item> source) {
        this.source = source;
    }

    public static ItemResolver create(Item source) {
        return new ItemResolver(source);
    }

    public static ItemResolverFactory of(Provider<Item> source) {
        return new ItemResolverFactory(source);
    }

    @Override
    public ItemResolver get() {
        return create(source.get());
    }

}
