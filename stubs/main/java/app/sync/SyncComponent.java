// Stand-in for a type of the bundled app SDK, which no registry serves.
package app.sync;

public interface SyncComponent {
}
