/*
 * Builds ComponentProvider instances for dependency injection: get pulls a DataSource from the
 * injected Provider on every call and passes it to the static provide, so each call yields a new
 * ComponentProvider.
 */
package app.di.factory;

import app.data.DataSource;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Объект завода для предоставления компонентов
 */
public final class ComponentProviderFactory implements Factory<ComponentProvider> {
    private final Provider<DataSource> sourceProvider;

    public ComponentProviderFactory(Provider<DataSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    @Override
    public ComponentProvider get() {
        return provide(sourceProvider.get());
    }

    public static ComponentProvider provide(DataSource source) {
        return new ComponentProvider(source);
    }

    public static ComponentProviderFactory create(Provider<DataSource> source) {
        return new ComponentProviderFactory(source);
    }
}
