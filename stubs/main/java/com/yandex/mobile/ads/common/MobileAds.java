// Stand-in for Yandex Mobile Ads, which no registry serves: only what the app calls.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {
    }

    /** Reports completion on the main thread. */
    public static void initialize(Context context, InitializationListener listener) {
        // Nothing is set up here; the SDK initializes itself first.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
