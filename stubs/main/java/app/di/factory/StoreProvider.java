// Stand-in for a type of the bundled app SDK, which no registry serves.
package app.di.factory;

public interface StoreProvider {
}
