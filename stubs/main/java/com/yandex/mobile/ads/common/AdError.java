// Stand-in for Yandex Mobile Ads, which no registry serves: only what the app calls.
package com.yandex.mobile.ads.common;

public final class AdError {
    private final String description;

    public AdError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
