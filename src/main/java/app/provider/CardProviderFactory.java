/*
 * Dagger factory for CardProviderImpl that holds providers for a StoreProvider, settings, cache
 * and clock. Each get call takes one value from every provider and passes them to create in a
 * fixed order. create builds a new CardProviderImpl each time, so get never returns the same
 * instance twice. of is a static alternative to the constructor.
 */
package app.provider;

import app.di.factory.StoreProvider;
import cache.Cache;
import clock.Clock;
import dagger.internal.Factory;
import javax.inject.Provider;
import settings.Settings;

public final class CardProviderFactory implements Factory<CardProviderImpl> {

    /**
     * Named contextProvider, but it supplies a StoreProvider.
     */
    private final Provider<StoreProvider> contextProvider;

    private final Provider<Settings> settingsProvider;

    private final Provider<Cache> cacheProvider;

    private final Provider<Clock> clockProvider;

    public CardProviderFactory(
            Provider<StoreProvider> contextProvider,
            Provider<Settings> settingsProvider,
            Provider<Cache> cacheProvider,
            Provider<Clock> clockProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.cacheProvider = cacheProvider;
        this.clockProvider = clockProvider;
    }

    /**
     * Builds the instance directly from dependencies already in hand, passing them in the same
     * order to the CardProviderImpl constructor.
     */
    public static CardProviderImpl create(
            StoreProvider context, Settings settings, Cache cache, Clock clock) {
        return new CardProviderImpl(context, settings, cache, clock);
    }

    public static CardProviderFactory of(
            Provider<StoreProvider> contextProvider,
            Provider<Settings> settingsProvider,
            Provider<Cache> cacheProvider,
            Provider<Clock> clockProvider) {
        return new CardProviderFactory(contextProvider, settingsProvider, cacheProvider, clockProvider);
    }

    @Override
    public CardProviderImpl get() {
        return create(
                contextProvider.get(), 
                settingsProvider.get(), 
                cacheProvider.get(), 
                clockProvider.get()
        );
    }

}
