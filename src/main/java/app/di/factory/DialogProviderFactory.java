/*
 * Builds DialogProvider instances for dependency injection: get fetches a DataSource from the
 * injected Provider each time and passes it to the static provide, so every call builds a new
 * DialogProvider, while create only wraps the constructor.
 */
package app.di.factory;

import app.data.DataSource;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Фабрика для создания {@link DialogProvider}
 */
public final class DialogProviderFactory implements Factory<DialogProvider> {
    private final Provider<DataSource> sourceProvider;

    public DialogProviderFactory(Provider<DataSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    @Override
    public DialogProvider get() {
        return provide(sourceProvider.get());
    }

    public static DialogProvider provide(DataSource source) {
        return new DialogProvider(source);
    }

    public static DialogProviderFactory create(Provider<DataSource> source) {
        return new DialogProviderFactory(source);
    }
}
