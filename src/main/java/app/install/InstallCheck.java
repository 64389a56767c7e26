/*
 * Single-method contract telling whether some app is installed.
 */
package app.install;

/**
 * Tells whether an app this check is bound to is installed on the device.
 */
public interface InstallCheck {
    boolean isAppInstalled();
}
