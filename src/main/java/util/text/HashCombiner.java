/*
 * Adds a string's hash to the running hash, then multiplies; int overflow wraps around.
 */
package util.text;

public final class HashCombiner {
    
    public static int combineHash(String value,int hash, int multiplier) {
        return (value.hashCode() + hash) * multiplier;
    }
    
}
