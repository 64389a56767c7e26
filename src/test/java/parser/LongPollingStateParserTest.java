/*
 * Checks LongPollingStateParser on comma-separated triples: spaces and a trailing no-break space
 * are tolerated, and a first value beyond the int range with a negative second value still parses.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sdkit.paylib.paylibnative.ui.core.longpolling.a_2;
import org.junit.Test;

public class LongPollingStateParserTest {
    @Test
    public void parsesThreeNumbersAndRejectsOtherLines() {
        a_2 state = LongPollingStateParser.parse(" 10, 20 ,3\u00a0");
        assertEquals(10L, state.a);
        assertEquals(20L, state.b);
        assertEquals(3, state.c);
        assertEquals(9999999999L, LongPollingStateParser.parse("9999999999,-2,3").a);
        // Null, two fields, an empty field, or a third value one past Integer.MAX_VALUE each give
        // null.
        assertNull(LongPollingStateParser.parse(null));
        assertNull(LongPollingStateParser.parse("1,2"));
        assertNull(LongPollingStateParser.parse("1,,3"));
        assertNull(LongPollingStateParser.parse("1,2,2147483648"));
    }
}
