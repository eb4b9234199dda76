/*
 * Stand-in for the Yandex Mobile Ads SDK (an ad service): just the members this app calls. No ad
 * is ever served: every banner request fails, so the app falls back to its house ad.
 */
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
