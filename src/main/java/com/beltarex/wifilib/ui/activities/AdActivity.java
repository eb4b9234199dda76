/*
 * Fills a subclass's ad_container with a Yandex banner and falls back to a house ad when the
 * banner fails to load. In onStart the container is looked up. If it is empty, a banner view is
 * added and its request waits until the container is first laid out, so the real width is known;
 * if it already holds an ad view, that view is adopted. A load failure destroys the banner and
 * inserts a house ad for the configured store. The fields adContainer, yandexAd and houseAd are
 * shared by all handlers, and onDestroy releases both ads.
 */
package com.beltarex.wifilib.ui.activities;

import common.Analytics;
import common.AppConfig;
import common.HouseAd;
import common.HouseAdStore;
import common.HouseAdView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.beltarex.wifimonitoring.R;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.util.Locale;

/**
 * The base activity for activities that include ad banners.
 */

@SuppressLint("Registered")
public class AdActivity extends AppCompatActivity {
    private static final String TAG = AdActivity.class.getSimpleName();

    private ViewGroup adContainer;
    private BannerAdView yandexAd = null;
    private HouseAdView houseAd;

    /**
     * Maps the configured app store to a house ad store; any other store value throws, so a new
     * store needs a case here. The view is added without clearing the container, so the caller
     * must empty it first, as onAdFailedToLoad does through destroyYandexAd.
     */
    private void loadHouseAd() {
        final HouseAdStore houseAdStore;
        switch (AppConfig.appStore) {
            case GooglePlay:
                houseAdStore = HouseAdStore.GOOGLE_PLAY;
                break;
            case RuStore:
                houseAdStore = HouseAdStore.RUSTORE;
                break;
            case AppGallery:
                houseAdStore = HouseAdStore.APPGALLERY;
                break;
            default:
                throw new RuntimeException("Unknown app store: " + AppConfig.appStore);
        }
        final HouseAdView ad = new HouseAdView(
            this,
            houseAdStore,
            "com.beltarex.wifimonitoring",
            null
        );
        ad.setListener(new HouseAdListener());

        adContainer.addView(ad);
        // Resumed at once because this can run from a failure callback after onResume has already
        // passed.
        ad.resume();

        houseAd = ad;
    }

    /**
     * Adds the banner view with no size set; sizing and the request happen later in
     * requestYandexAd. Any exception is logged and swallowed, leaving no banner and no house ad in
     * the container.
     */
    private void loadYandexAd() {
        try {
            final BannerAdView ad = new BannerAdView(this);
            ad.setAdUnitId(AppConfig.appStore.adUnitId);

            adContainer.removeAllViews();

            final ViewTreeObserver observer = adContainer.getViewTreeObserver();

            // Wait until the container is drawn to get the actual ad width.
            final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the request run only once, although later
                    // layout passes would call it again.
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (! AdActivity.this.isFinishing()) {
                        // Begin loading the ad as soon as the container is ready.
                        requestYandexAd();
                    }
                }
            };

            observer.addOnGlobalLayoutListener(layoutListener);

            adContainer.addView(ad);
            yandexAd = ad;
        } catch (Exception e) {
            Analytics.logException(e);
            Analytics.error(TAG, e);
        }
    }

    // Requests ad from the server.
    private void requestYandexAd() {
        // Relies on yandexAd having been set, which loadYandexAd does in the same call that
        // registers the layout listener, before any layout pass can run.
        final BannerAdView ad = yandexAd;

        // Set the ad size based on the container's width.
        ad.setAdSize(computeAdSize());
        // Set a BannerAdView's ad click, ad load, and impression listener.
        ad.setBannerAdEventListener(new YandexAdListener());

        ad.loadAd(new AdRequest.Builder()
            .build());

        Analytics.log("Loading Yandex ad...");
        Analytics.logEvent("yandex_ad_load_started");
    }

    private BannerAdSize computeAdSize() {
        final DisplayMetrics displayMetrics =
            getResources().getDisplayMetrics();

        int adWidthPixels = adContainer.getWidth();

        // The width is zero while the container is not laid out, so the screen width is used
        // instead.
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }

        // Converts pixels to dp with float division, for example 1080 px at density 2.75 gives
        // 392.7, rounded to 393, then passes 50 as the height value.
        int adWidth = Math.round(adWidthPixels / displayMetrics.density);
        return BannerAdSize.inlineSize(this, adWidth, 50);
    }

    private class YandexAdListener implements BannerAdEventListener {
            @Override
            public void onAdLoaded() {
                // If the activity was destroyed while the request was in flight, the banner is
                // released and the loaded event is not logged.
                if (isDestroyed() && yandexAd != null) {
                    yandexAd.destroy();
                    return;
                }

                Analytics.logEvent("yandex_ad_loaded");
                Analytics.log("Yandex ad is loaded");
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError adRequestError) {
                Analytics.log(String.format(Locale.ENGLISH, "Failed to load Yandex ad: %s", adRequestError.getDescription()));
                Analytics.logException(new Throwable("Failed to load Yandex ad"));

                final Bundle params = new Bundle();
                params.putString("yandex_ad_load_failure_reason", adRequestError.getDescription());
                Analytics.logEventWithParams("yandex_ad_failed_to_load", params);

                // The failure is logged in every case, but the house ad fallback is skipped when
                // the activity is finishing.
                if (isFinishing()) {
                    return;
                }

                // Use house ad as backup.
                destroyYandexAd();
                loadHouseAd();
            }

            @Override
            public void onImpression(final ImpressionData impressionData) {
                Analytics.logEvent("yandex_ad_displayed");
                Analytics.log("Yandex ad is displayed");
            }

            @Override
            public void onAdClicked() {
                Analytics.logEvent("yandex_ad_clicked");
                Analytics.log("Yandex ad is clicked");
            }

            @Override
            public void onLeftApplication() {
            }

            @Override
            public void onReturnedToApplication() {
            }
    }

    /**
     * Static, so it holds no reference to the activity; it only logs the advertised app id.
     */
    private static class HouseAdListener implements HouseAdView.Listener {
        @Override
        public void onAdDisplayed(HouseAd ad) {
            Analytics.logEventWithParam("house_ad_displayed", "app", ad.getAppId());
        }

        @Override
        public void onAdClicked(HouseAd ad) {
            Analytics.logEventWithParam("house_ad_clicked", "app", ad.getAppId());
        }
    }

    private void clearHouseAd() {
        // Removes every child, including a banner, so onDestroy calls this before destroyYandexAd.
        adContainer.removeAllViews();

        if (houseAd != null) {
            houseAd.setListener(null);
            houseAd = null;
        }
    }

    /**
     * Safe to call when no banner exists; it still clears the container and the field.
     */
    private void destroyYandexAd() {
        adContainer.removeAllViews();

        if (yandexAd != null) {
            yandexAd.destroy();
        }

        yandexAd = null;
    }

    // ================================================================================
    // Android lifecycle handlers
    // ================================================================================

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.log("AdActivity.onCreate()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.log("AdActivity.onStart()");

        // The subclass layout must contain ad_container before onStart runs.
        adContainer = findViewById(R.id.ad_container);

        // On a later onStart after onStop, the activity keeps its views, so an ad loaded earlier
        // is adopted instead of being requested again.
        if (adContainer.getChildCount() == 0) {
            // Nothing else was loaded. Try loading ad from the network.
            loadYandexAd();
        } else {
            // Found existing ad.
            final View existingAd = adContainer.getChildAt(0);

            if (existingAd instanceof BannerAdView) {
                yandexAd = (BannerAdView) existingAd;
            } else if (existingAd instanceof HouseAdView) {
                houseAd = (HouseAdView) existingAd;
            } else {
                // Only the two ad view types are expected; any other child is an error.
                throw new RuntimeException("Unexpected content of ad container");
            }
        }
    }

    @Override
    public void onPause() {
        Analytics.log("AdActivity.onPause()");

        // Only the house ad is paused and resumed here; the banner view gets no pause or resume
        // calls from this class.
        if (houseAd != null) {
            houseAd.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.log("AdActivity.onResume()");

        if (houseAd != null) {
            houseAd.resume();
        }
    }

    @Override
    protected void onStop() {
        Analytics.log("AdActivity.onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Analytics.log("AdActivity.onDestroy()");
        clearHouseAd();
        destroyYandexAd();
        super.onDestroy();
    }
}
