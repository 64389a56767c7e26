// Stand-in for a type of the payment SDK (SberDevices paylib, bundled by RuStore billing), which no registry serves.
package pinning;

public final class PinRuleEntry implements PinRule {
    private final String hostPattern;
    private final String pinHash;

    public PinRuleEntry(String hostPattern, String pinHash) {
        this.hostPattern = hostPattern;
        this.pinHash = pinHash;
    }

    @Override
    public String getHostPattern() {
        return hostPattern;
    }

    @Override
    public String getPinHash() {
        return pinHash;
    }
}
