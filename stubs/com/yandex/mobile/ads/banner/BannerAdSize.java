/*
 * Stand-in for the Yandex Mobile Ads SDK (an ad service): just the members this app calls. No ad
 * is ever served: every banner request fails, so the app falls back to its house ad.
 */
package com.yandex.mobile.ads.banner;

import android.content.Context;

public class BannerAdSize {
    private final int widthDp;
    private final int maxHeightDp;

    private BannerAdSize(int widthDp, int maxHeightDp) {
        this.widthDp = widthDp;
        this.maxHeightDp = maxHeightDp;
    }

    public static BannerAdSize inlineSize(Context context, int widthDp, int maxHeightDp) {
        return new BannerAdSize(widthDp, maxHeightDp);
    }
}
