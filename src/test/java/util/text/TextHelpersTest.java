/*
 * Both appenders write into one builder and return its full text, so the boolean follows "ab;" and
 * each value ends with its separator.
 */
package util.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextHelpersTest {
    @Test
    public void appendersReturnWholeBuilderAndHashCombines() {
        StringBuilder sb = new StringBuilder("x");
        assertEquals("xab;", StringAppender.appendString(sb, "ab", ';'));
        assertEquals("xab;true,", BooleanAppender.appendBoolean(sb, true, ','));
        assertEquals(3038, HashCombiner.combineHash("a", 1, 31));
    }
}
