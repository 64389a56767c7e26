/*
 * Supplies the request base URL. It asks the SDK singleton whether the device type is supported,
 * and that answer selects either the general profile or the SmartPay profile as the source. If the
 * selected profile is absent or holds a null URL, a fixed fallback URL is returned, so the result
 * is never null. Resolving an endpoint is left to the UrlProvider default implementation.
 */
package app.endpoint;

import config.Settings;
import kotlin.NoWhenBranchMatchedException;
import device.DeviceChecker;
import model.Profile;
import model.SmartPayProfile;
import model.UrlSource;
import routes.SmartPayEndPoint;
import sdk.Sdk;
import storage.DeviceInfo;
import storage.ProfileHolder;
import urls.UrlProvider;

public final class BaseUrlProvider implements UrlProvider {
    public final Settings settings;

    public BaseUrlProvider() {
        settings = Sdk.Companion.getInstance().getSettings();
    }

    @Override
    public String getBaseUrl() {
        DeviceInfo device = Sdk.Companion.getInstance().deviceConfig.getValue().device;
        // The result picks the branch below: 0 reads the profile holder, 1 reads the SmartPay
        // store, and any other value throws.
        int source = UrlSource.ordinal(DeviceChecker.INSTANCE.isSupported(device.type) ? 1 : 2);
        String url;

        if (source != 0) {
            if (source != 1) {
                throw new NoWhenBranchMatchedException();
            }
            SmartPayProfile smartpay = Sdk.Companion.getInstance().getSmartPayStore().getProfile();
            if (smartpay != null) {
                url = smartpay.baseUrl;
            } else {
                url = null;
            }
        } else {
            ProfileHolder holder = Sdk.Companion.getInstance().profileConfig.getValue().profileHolder;
            Profile profile;
            // The profile is read while holding the holder's lock.
            synchronized (holder) {
                profile = holder.profile;
            }
            if (profile != null) {
                url = profile.baseUrl;
            } else {
                url = null;
            }
        }

        if (url == null) {
            settings.prototypeDefaults.getClass();
            url = "https://smartpay.devices.sberbank.ru:8443/rustore/mobile/";
        }


        return url;
    }

    @Override
    public String resolve(SmartPayEndPoint smartPayEndPoint) {
        return UrlProvider.DefaultImpls.resolve(this, smartPayEndPoint);
    }
}
