// Stand-in for a type of the bundled app SDK, which no registry serves.
package dimens;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DimensionConverter {
    public static int spToPx(int value, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics));
    }

    public static int dpToPx(int value, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics));
    }
}
