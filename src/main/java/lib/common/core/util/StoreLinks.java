package lib.common.core.util;

import lib.common.core.AppStore;

/**
 * Links to an app's page in a store.
 */
public final class StoreLinks {
    private StoreLinks() {
    }

    /**
     * Null when the store has no page link.
     */
    public static String getAppLink(AppStore store, String packageName) {
        switch (store) {
            case GooglePlay:
                return "https://play.google.com/store/apps/details?id=" + packageName;
            case RuStore:
                return "https://www.rustore.ru/catalog/app/" + packageName;
            case AppGallery:
                return "appmarket://details?id=" + packageName;
            default:
                return null;
        }
    }
}
