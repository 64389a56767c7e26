/*
 * Checks that BaseUrlProvider returns its built-in fallback URL while the profile holder has no
 * profile, and returns the profile's baseUrl once a profile is stored.
 */
package app.endpoint;

import static org.junit.Assert.assertEquals;

import config.Settings;
import kotlin.LazyKt;
import model.Profile;
import org.junit.Test;
import sdk.Sdk;
import storage.DeviceInfo;
import storage.ProfileHolder;

public class BaseUrlProviderTest {
    @Test
    public void usesStoredProfileElseFallback() {
        Sdk sdk = new Sdk();
        sdk.settings = new Settings();
        sdk.settings.prototypeDefaults = new Object();
        Sdk.DeviceConfig devices = new Sdk.DeviceConfig();
        devices.device = new DeviceInfo();
        devices.device.type = "box";
        Sdk.ProfileConfig profiles = new Sdk.ProfileConfig();
        profiles.profileHolder = new ProfileHolder();
        sdk.deviceConfig = LazyKt.lazyOf(devices);
        sdk.profileConfig = LazyKt.lazyOf(profiles);
        // The provider reaches its configuration through the shared Sdk instance, so the fake Sdk
        // is installed before the provider is built.
        Sdk.Companion.instance = sdk;
        BaseUrlProvider provider = new BaseUrlProvider();

        assertEquals("https://smartpay.devices.sberbank.ru:8443/rustore/mobile/", provider.getBaseUrl());
        // The same holder object is changed after the provider exists, so the provider has to read
        // the profile on each call rather than once.
        profiles.profileHolder.profile = new Profile();
        profiles.profileHolder.profile.baseUrl = "https://profile.example/";
        assertEquals("https://profile.example/", provider.getBaseUrl());
    }
}
