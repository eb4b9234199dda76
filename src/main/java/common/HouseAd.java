package common;

/**
 * One app that a house ad shows.
 */
public class HouseAd {
    private final String appId;

    public HouseAd(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
