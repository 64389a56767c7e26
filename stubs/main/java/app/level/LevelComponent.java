// Stand-in for a type of the bundled app SDK, which no registry serves.
package app.level;

public interface LevelComponent {
}
