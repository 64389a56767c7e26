// Stand-in for a type of the bundled app SDK, which no registry serves.
package settings;

public interface Settings {
}
