// Stand-in for Yandex Mobile Ads, which no registry serves: only what the app calls.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

/** loadAd reports onAdLoaded on the main thread, or onAdFailedToLoad when a test set loadError. */
public class BannerAdView extends View {
    /** Test hook: when set, every load fails with it. */
    public static AdRequestError loadError;

    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    /**
     * Size and ad unit id (next method) are dropped here, while Yandex Mobile Ads uses both to
     * request the banner.
     */
    public void setAdSize(BannerAdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdRequestError error = loadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (error != null) listener.onAdFailedToLoad(error);
            else listener.onAdLoaded();
        });
    }

    public void destroy() {
        listener = null;
    }
}
