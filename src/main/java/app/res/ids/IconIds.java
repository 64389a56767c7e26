/*
 * Holds one public, non-final static int resource identifier for the icon.
 */
package app.res.ids;

public final class IconIds {
    public static int icon = 2131230841;
}
