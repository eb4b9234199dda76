package monitor.wifi.core.model;

import android.net.wifi.WifiManager;

/**
 * Names the connected network the way the scan results name it.
 */
public final class ConnectionLabels {
    private ConnectionLabels() {
    }

    /**
     * The connected network's raw SSID, or "" when there is no connection (no BSSID, or the
     * system hides the SSID as "&lt;unknown ssid&gt;").
     */
    public static String getLabel(String bssid, String ssid) {
        if (bssid == null || bssid.isEmpty() || ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid;
    }
}
