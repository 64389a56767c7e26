/*
 * Public, non-final static int identifiers for string resources, so any code can reassign them.
 * The values mostly rise by one per field but skip in places, so one identifier cannot be computed
 * from another by an offset.
 */
package app.res.ids;

public final class StringIds {
    public static int title = 2131755058;

    public static int subtitle = 2131755059;

    public static int caption = 2131755060;

    public static int button = 2131755061;

    public static int message = 2131755062;

    public static int error = 2131755063;

    public static int warning = 2131755064;

    public static int header = 2131755065;

    public static int footer = 2131755067;

    public static int label = 2131755068;

    public static int prompt = 2131755069;

    public static int confirm = 2131755070;

    public static int cancel = 2131755071;

    public static int retry = 2131755072;

    public static int empty = 2131755075;
}
