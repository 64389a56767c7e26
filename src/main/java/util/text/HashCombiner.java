package util.text;

public final class HashCombiner {
    
    public static int combineHash(String appendedString,int combinedHash, int postfixHash) {
        return (appendedString.hashCode() + combinedHash) * postfixHash;
    }
    
}
