/*
 * Dagger factory for ExtendedCardProviderImpl that holds providers for a DataStoreProvider,
 * settings, cache and clock. Each get call takes one value from every provider and passes them to
 * create in a fixed order. create builds a new ExtendedCardProviderImpl each time, so get never
 * returns the same instance twice. of is a static alternative to the constructor.
 */
package app.provider;

import app.di.factory.DataStoreProvider;
import cache.Cache;
import clock.Clock;
import dagger.internal.Factory;
import javax.inject.Provider;
import settings.Settings;

public final class ExtendedCardProviderFactory implements Factory<ExtendedCardProviderImpl> {

    /**
     * Named contextProvider, but it supplies a DataStoreProvider.
     */
    private final Provider<DataStoreProvider> contextProvider;

    private final Provider<Settings> settingsProvider;

    private final Provider<Cache> cacheProvider;

    private final Provider<Clock> clockProvider;

    public ExtendedCardProviderFactory(
            Provider<DataStoreProvider> contextProvider,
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
     * order to the ExtendedCardProviderImpl constructor.
     */
    public static ExtendedCardProviderImpl create(
            DataStoreProvider context,
            Settings settings,
            Cache cache,
            Clock clock) {
        return new ExtendedCardProviderImpl(context, settings, cache, clock);
    }

    public static ExtendedCardProviderFactory of(
            Provider<DataStoreProvider> contextProvider,
            Provider<Settings> settingsProvider,
            Provider<Cache> cacheProvider,
            Provider<Clock> clockProvider) {
        return new ExtendedCardProviderFactory(contextProvider, settingsProvider, cacheProvider, clockProvider);
    }

    @Override
    public ExtendedCardProviderImpl get() {
        return create(contextProvider.get(), settingsProvider.get(), cacheProvider.get(), clockProvider.get());
    }

}
