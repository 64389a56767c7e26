// Stand-in for Yandex Mobile Ads, which no registry serves: only what the app calls.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

/** loadAd reports onAdLoaded with a new ad on the main thread, or onAdFailedToLoad when a test set loadError. */
public final class RewardedAdLoader {
    /** Test hook: when set, every load fails with it. */
    public static AdRequestError loadError;

    private RewardedAdLoadListener listener;

    public RewardedAdLoader(Context context) {
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the configuration and makes no request, unlike the SDK, which fetches an ad for its
     * unit.
     */
    public void loadAd(AdRequestConfiguration configuration) {
        final AdRequestError error = loadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (error != null) listener.onAdFailedToLoad(error);
            else listener.onAdLoaded(new RewardedAd());
        });
    }
}
