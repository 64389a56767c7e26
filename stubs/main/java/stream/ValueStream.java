// Stand-in for a type of the bundled app SDK, which no registry serves.
package stream;

public interface ValueStream<T> {
}
