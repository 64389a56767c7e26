// Stand-in for a type of the bundled app SDK, which no registry serves.
package units;

public enum DimensionUnit {
    PX,
    SP,
    DP
}
