package ui;

/**
 * Public, non-final ids that any code can overwrite at runtime.
 */
public final class ResourceIdSet {
    public static int id1 = 2131755040;
    public static int id2 = 2131755041;
    public static int id3 = 2131755108;
    public static int id4 = 2131755109;
    public static int id5 = 2131755110;

}
