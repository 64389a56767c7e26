/*
 * Dagger factory that builds a new Item on every get call from the ItemSource its provider returns
 * at that moment. create does the same from a source already in hand.
 */
package app.resolver;

import dagger.internal.Factory;
import javax.inject.Provider;
import source.ItemSource;

public final class ItemFactory implements Factory<Item> {

    private final Provider<ItemSource> source;

    public ItemFactory(Provider<ItemSource> source) {
        this.source = source;
    }

    public static Item create(ItemSource source) {
        return new Item(source);
    }

    public static ItemFactory of(Provider<ItemSource> source) {
        return new ItemFactory(source);
    }

    @Override
    public Item get() {
        return create(source.get());
    }

}
