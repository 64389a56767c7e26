/*
 * Holds a theme resource id in a public, mutable static field.
 */
package app.support.dialog;

public final class ThemeResources {

  public static int themeResId = 2131755066;
}
