// Stand-in for a type of the bundled app SDK, which no registry serves.
package scroll;

public enum ScrollDirection {
    PREVIOUS,
    NEXT
}
