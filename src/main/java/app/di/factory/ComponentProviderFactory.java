package app.di.factory;

import app.data.DataSource;
import app.inject.ValueFactory;
import app.supply.ValueSource;

/**
 * Объект завода для предоставления компонентов
 */
public final class ComponentProviderFactory implements ValueFactory<ComponentProvider> {
    private final ValueSource<DataSource> sourceProvider;

    public ComponentProviderFactory(ValueSource<DataSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    @Override
    public ComponentProvider get() {
        // Every call reads the source again and builds a new ComponentProvider. Nothing is cached.
        return provide(sourceProvider.get());
    }

    /**
     * Lets callers that already hold a DataSource skip the factory.
     */
    public static ComponentProvider provide(DataSource source) {
        return new ComponentProvider(source);
    }

    public static ComponentProviderFactory create(ValueSource<DataSource> source) {
        return new ComponentProviderFactory(source);
    }
}
