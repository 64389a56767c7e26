// Stand-in for a type of the payment SDK (SberDevices paylib, bundled by RuStore billing), which no registry serves.
package sdk;

import config.Settings;
import kotlin.Lazy;
import model.SmartPayProfile;
import storage.DeviceInfo;
import storage.ProfileHolder;

public class Sdk {
    public static final Companion Companion = new Companion();

    public Settings settings;
    public Lazy<DeviceConfig> deviceConfig;
    public Lazy<ProfileConfig> profileConfig;
    public SmartPayStore smartPayStore;

    public Settings getSettings() {
        return settings;
    }

    public SmartPayStore getSmartPayStore() {
        return smartPayStore;
    }

    public static final class Companion {
        public Sdk instance;

        public Sdk getInstance() {
            return instance;
        }
    }

    public static class DeviceConfig {
        public DeviceInfo device;
    }

    public static class ProfileConfig {
        public ProfileHolder profileHolder;
    }

    public interface SmartPayStore {
        SmartPayProfile getProfile();
    }
}
