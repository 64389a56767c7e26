/*
 * Turns a comma-separated text of three numbers into an a_2 built from two longs and an int. Any
 * bad input returns null rather than throwing.
 */
package parser;

import java.util.List;

import kotlin.text.StringsKt;

public final class LongPollingStateParser {
    public static final com.sdkit.paylib.paylibnative.ui.core.longpolling.a_2 parse(String s) {
        List<String> parts;
        String trimmed;
        Object checked;
        // Null input yields null. An empty or blank string splits into a single part and is
        // rejected below.
        if (s != null) {
            trimmed = StringsKt.trim(s).toString();
        } else {
            trimmed = null;
        }
        if (trimmed != null) {
            parts = StringsKt.split(trimmed, new String[]{","}, false, 0);
        } else {
            parts = null;
        }
        if (parts != null) {
            // exactly three comma-separated values are expected
            if (parts.size() != 3) {
                parts = null;
            }
            checked = parts;
        } else {
            checked = null;
        }
        if (checked == null) {
            return null;
        }
        // Each part is trimmed again, so spaces around commas are allowed: " 5, 7 ,2" gives a_2(5,
        // 7, 2). A non-number, or a third part outside the int range, throws NumberFormatException
        // and yields null.
        try {
            String first = StringsKt.trim(parts.get(0)).toString();
            String second = StringsKt.trim(parts.get(1)).toString();
            String third = StringsKt.trim(parts.get(2)).toString();
            return new com.sdkit.paylib.paylibnative.ui.core.longpolling.a_2(Long.parseLong(first), Long.parseLong(second), Integer.parseInt(third));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
