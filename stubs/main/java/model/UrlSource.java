// Stand-in for a type of the payment SDK (SberDevices paylib, bundled by RuStore billing), which no registry serves.
package model;

public final class UrlSource {
    /** Stand-in: maps the 1-based kind (1 supported, 2 other) onto the 0-based branch. */
    public static int ordinal(int kind) {
        return kind - 1;
    }
}
