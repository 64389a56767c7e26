/*
 * Converts a string into its UTF-8 bytes through one static helper; the private constructor
 * prevents instances.
 */
package codec;

import java.nio.charset.StandardCharsets;

public final class ByteCodec {
    private ByteCodec() {
    }

    /**
     * Returns the characters of the string as UTF-8 bytes, unchanged; an empty string gives an
     * empty array.
     */
    public static byte[] decode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
