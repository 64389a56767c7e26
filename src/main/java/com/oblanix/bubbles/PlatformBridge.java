package com.oblanix.bubbles;

/**
 * Platform hooks for ads and purchases. Each add call has a matching remove so listeners can be
 * detached.
 */
public interface PlatformBridge {
    void addPurchaseListener(AndroidLauncher.AdLoadListener adLoadListener);
    void addAdListener(AndroidLauncher.AdCloseListener adLoadListener);
    void removeAdListener(AndroidLauncher.AdCloseListener adLoadListener);
    boolean isReady();
    void show();
    void removePurchaseListener(AndroidLauncher.AdLoadListener adLoadListeners);
    void removeRestoreListener(AndroidLauncher.AdLoadListener adLoadListeners);
    void onDestroy();
}
