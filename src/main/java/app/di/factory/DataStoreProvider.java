/*
 * Exposes a single accessor through which callers obtain the DataStore.
 */
package app.di.factory;

import app.store.DataStore;

public interface DataStoreProvider {

    DataStore getDataStore();
}
