package lib.common.core;

/**
 * The stores the app is published in, each with its banner ad unit.
 */
public enum AppStore {
    GooglePlay("demo-banner-yandex"),
    RuStore("demo-banner-yandex"),
    AppGallery("demo-banner-yandex");

    public final String adUnitId;

    AppStore(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
