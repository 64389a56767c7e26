/*
 * Pairs a host pattern with a pin hash string.
 */
package pinning;

public interface PinRule {
    String getHostPattern();
    String getPinHash();
}
