package common;

/**
 * Where a house ad sends the user: the store app's link, and a web link for when no app opens it.
 */
public enum HouseAdStore {
    GOOGLE_PLAY("market://details?id=", "https://play.google.com/store/apps/details?id="),
    RUSTORE("rustore://apps.rustore.ru/app/", "https://www.rustore.ru/catalog/app/"),
    APPGALLERY("appmarket://details?id=", "https://appgallery.huawei.com/app/");

    final String link;
    final String fallbackLink;

    HouseAdStore(String link, String fallbackLink) {
        this.link = link;
        this.fallbackLink = fallbackLink;
    }
}
