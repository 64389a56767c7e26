// Stand-in for a type of the payment SDK (SberDevices paylib, bundled by RuStore billing), which no registry serves.
package hosts;

public final class HostConfig {
    public static final HostConfig INSTANCE = new HostConfig();

    public String prefix() {
        return "api.";
    }
}
