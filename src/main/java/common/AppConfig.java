package common;

import lib.common.core.AppStore;

/**
 * Build configuration: the store this build is published in.
 */
public final class AppConfig {
    public static final AppStore appStore = AppStore.GooglePlay;

    private AppConfig() {
    }
}
