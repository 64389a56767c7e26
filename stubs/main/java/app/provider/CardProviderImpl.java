// Stand-in for a type of the bundled app SDK, which no registry serves.
package app.provider;

import app.di.factory.StoreProvider;
import settings.Settings;
import cache.Cache;
import clock.Clock;

public class CardProviderImpl {
    public final StoreProvider context;
    public final Settings settings;
    public final Cache cache;
    public final Clock clock;

    public CardProviderImpl(StoreProvider context, Settings settings, Cache cache, Clock clock) {
        this.context = context;
        this.settings = settings;
        this.cache = cache;
        this.clock = clock;
    }
}
