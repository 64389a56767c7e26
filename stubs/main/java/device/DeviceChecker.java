// Stand-in for a type of the payment SDK (SberDevices paylib, bundled by RuStore billing), which no registry serves.
package device;

public final class DeviceChecker {
    public static final DeviceChecker INSTANCE = new DeviceChecker();

    /** Stand-in rule: any known device type counts as supported. */
    public boolean isSupported(String type) {
        return type != null;
    }
}
