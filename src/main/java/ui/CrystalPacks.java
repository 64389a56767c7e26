/*
 * Holds a fixed list of four crystal pack asset names.
 */
package ui;

import java.util.Arrays;
import java.util.List;

/**
 * Names of the crystal pack assets.
 */
public final class CrystalPacks {
    private static final String[] packNames = {
            "crystal_pack1",
            "crystal_pack2",
            "crystal_pack3",
            "crystal_pack4"
    };
    /**
     * Returns a fixed-size view over the array; add or remove throws.
     */
    public static List<String> getPackNames() { return Arrays.asList(packNames); }
}
