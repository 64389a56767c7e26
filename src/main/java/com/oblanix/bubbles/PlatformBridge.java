package com.oblanix.bubbles;

/**
 * Platform hooks for ads: preloads and shows rewarded and interstitial ads, and shows or hides the
 * banner.
 */
public interface PlatformBridge {
    void preloadRewardedAd(AndroidLauncher.AdLoadListener adLoadListener);
    void showRewardedAd(AndroidLauncher.AdCloseListener adCloseListener);
    void showInterstitialAd(AndroidLauncher.AdCloseListener adCloseListener);
    boolean isRewardedAdLoaded();
    void hideBanner();
    void preloadInterstitialAd(AndroidLauncher.AdLoadListener adLoadListener);
    void showBanner(AndroidLauncher.AdLoadListener adLoadListener);
    void onDestroy();
}
