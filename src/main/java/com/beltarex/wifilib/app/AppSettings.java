/*
 * Keeps each user choice, counter and timestamp under its own key in the private "settings"
 * preferences, and returns a default until the value is first set. Enum choices go through getEnum
 * and putEnum, which store the constant's name rather than its position. Every setter uses
 * apply(), which updates the in-memory value at once and writes it to disk in the background, so a
 * read right after a set already sees the new value.
 */
package com.beltarex.wifilib.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The user's settings and the app's own records, kept in SharedPreferences.
 */
public class AppSettings {
    /**
     * What a back press does while monitoring runs.
     */
    public enum ExitAction {
        STOP_SERVICE, KEEP_SERVICE, ASK
    }

    /**
     * In the order of R.array.bands.
     */
    public enum Band {
        /**
         * Saved by name, so reordering these constants keeps saved choices, while renaming one
         * makes getEnum fall back to the default.
         */
        ONLY_2GHZ, ONLY_5GHZ, ALL_BANDS;

        /**
         * Whether a network on this frequency (MHz) is shown: 2.4 GHz is 2400-2499, 5 GHz 4900-5899.
         */
        public boolean includes(int frequency) {
            // For example, 2437 passes ONLY_2GHZ and ALL_BANDS, and 5180 passes ONLY_5GHZ and
            // ALL_BANDS. A 6 GHz frequency such as 6115 passes only ALL_BANDS, and 2484 counts as
            // 2.4 GHz.
            switch (this) {
                case ONLY_2GHZ:
                    return frequency >= 2400 && frequency < 2500;
                case ONLY_5GHZ:
                    return frequency >= 4900 && frequency < 5900;
                default:
                    return true;
            }
        }
    }

    /**
     * In the order of R.array.sort_types.
     */
    public enum SortOrder {
        BY_STRENGTH, BY_ALPHABET
    }

    /**
     * The signal-strength chart's lines: one per access point (BSSID) or one per network (SSID,
     * its strongest access point).
     */
    public enum RssiChartDisplayOption {
        ACCESS_POINTS, NETWORKS
    }

    public enum RssiChartLineOption {
        STRAIGHT, SMOOTH
    }

    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private <T extends Enum<T>> T getEnum(String key, Class<T> type, T defaultValue) {
        // defaultValue must not be null, because its name() is read here. A missing key gives the
        // default's name, and a stored name that matches no constant makes valueOf throw
        // IllegalArgumentException, which also ends in the default.
        final String name = preferences.getString(key, defaultValue.name());
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    private void putEnum(String key, Enum<?> value) {
        preferences.edit().putString(key, value.name()).apply();
    }

    public long getLastReviewTime() {
        // 0 means the time was never recorded.
        return preferences.getLong("last_review_time", 0);
    }

    public void setLastReviewTime(long time) {
        preferences.edit().putLong("last_review_time", time).apply();
    }

    public long getLastUpdateTime() {
        return preferences.getLong("last_update_time", 0);
    }

    public void setLastUpdateTime(long time) {
        preferences.edit().putLong("last_update_time", time).apply();
    }

    public ExitAction getExitAction() {
        // ASK holds until the user picks an action.
        return getEnum("exit_action", ExitAction.class, ExitAction.ASK);
    }

    public void setExitAction(ExitAction exitAction) {
        putEnum("exit_action", exitAction);
    }

    public boolean isKeepScreenOnEnabled() {
        return preferences.getBoolean("keep_screen_on", false);
    }

    public void setKeepScreenOnEnabled(boolean enabled) {
        preferences.edit().putBoolean("keep_screen_on", enabled).apply();
    }

    public int getAvailableUpdateVersion() {
        return preferences.getInt("available_update_version", 0);
    }

    public int getDismissedUpdateVersion() {
        return preferences.getInt("dismissed_update_version", 0);
    }

    public void setDismissedUpdateVersion(int version) {
        preferences.edit().putInt("dismissed_update_version", version).apply();
    }

    public Band getBand() {
        // The default, ALL_BANDS, filters out nothing.
        return getEnum("band", Band.class, Band.ALL_BANDS);
    }

    public void setBand(Band band) {
        putEnum("band", band);
    }

    public boolean isDetailedNetworksInfo() {
        return preferences.getBoolean("detailed_networks_info", false);
    }

    public void setDetailedNetworksInfo(boolean detailed) {
        preferences.edit().putBoolean("detailed_networks_info", detailed).apply();
    }

    public SortOrder getSortOrder() {
        return getEnum("sort_order", SortOrder.class, SortOrder.BY_STRENGTH);
    }

    public void setSortOrder(SortOrder sortOrder) {
        putEnum("sort_order", sortOrder);
    }

    public boolean isRateAppEnabled() {
        // Rating prompts are on until the user turns them off.
        return preferences.getBoolean("rate_app_enabled", true);
    }

    public void setRateAppEnabled(boolean enabled) {
        preferences.edit().putBoolean("rate_app_enabled", enabled).apply();
    }

    public int getLaunchCount() {
        return preferences.getInt("launch_count", 0);
    }

    /**
     * Counted each time the main screen is created.
     */
    public void incrementLaunchCount() {
        // Read and write are separate steps, but apply() updates memory before it returns, so two
        // calls in a row count 2.
        preferences.edit().putInt("launch_count", getLaunchCount() + 1).apply();
    }

    public long getRateAppTimestamp() {
        return preferences.getLong("rate_app_timestamp", 0);
    }

    public void setRateAppTimestamp(long time) {
        preferences.edit().putLong("rate_app_timestamp", time).apply();
    }

    /**
     * Seconds of history that the signal-strength chart shows.
     */
    public int getRssiChartTimeWindow() {
        // 60 seconds by default; the setter stores any int without checking its range.
        return preferences.getInt("rssi_chart_time_window", 60);
    }

    public void setRssiChartTimeWindow(int seconds) {
        preferences.edit().putInt("rssi_chart_time_window", seconds).apply();
    }

    public RssiChartDisplayOption getRssiChartDisplayOption() {
        return getEnum("rssi_chart_display_option", RssiChartDisplayOption.class, RssiChartDisplayOption.ACCESS_POINTS);
    }

    public void setRssiChartDisplayOption(RssiChartDisplayOption option) {
        putEnum("rssi_chart_display_option", option);
    }

    public RssiChartLineOption getRssiChartLineOption() {
        return getEnum("rssi_chart_line_option", RssiChartLineOption.class, RssiChartLineOption.STRAIGHT);
    }

    public void setRssiChartLineOption(RssiChartLineOption option) {
        putEnum("rssi_chart_line_option", option);
    }

    /**
     * Raw SSIDs hidden from the signal-strength chart; the returned list is a copy.
     */
    public List<String> getExcludedSsids() {
        // Callers must not change the set that getStringSet returns, so it is copied into a new
        // list; the order is the HashSet's, not the order saved.
        return new ArrayList<>(preferences.getStringSet("excluded_ssids", new HashSet<>()));
    }

    public void setExcludedSsids(List<String> ssids) {
        // Duplicates collapse and the order is lost; a new set is stored each time.
        preferences.edit().putStringSet("excluded_ssids", new HashSet<>(ssids)).apply();
    }
}
