/*
 * Appends a string and a postfix character to the builder, then returns all of its text.
 */
package util.text;

public final class StringAppender {
    
    public static String appendString(
        StringBuilder sb, String appended, char postfix
    ) {
        return sb.append(appended).append(postfix).toString();
    }
    
}
