/*
 * Appends a boolean and a postfix character to the builder, then returns all of its text.
 */
package util.text;

public final class BooleanAppender {
    
    public static String appendBoolean(
        StringBuilder sb, boolean appended, char postfix
    ) {
        return sb.append(appended).append(postfix).toString();
    }
    
}
