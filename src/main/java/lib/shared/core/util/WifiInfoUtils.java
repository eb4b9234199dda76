package lib.shared.core.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.wifi.common.util.ChannelFormatter;

import com.beltarex.wifilib.app.MonitoringApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Formats what the system reports about the Wi-Fi connection and the access points around.
 */
public final class WifiInfoUtils {
    /**
     * Set when the application initializes, from the Wi-Fi hardware.
     */
    public static boolean is5GhzSupported;

    private static final int[] CHANNEL_WIDTHS_MHZ = {20, 40, 80, 160, 80, 320};

    private static Map<String, String> manufacturers;

    private WifiInfoUtils() {
    }

    private static WifiManager wifiManager() {
        return (WifiManager) MonitoringApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID without the quotes the system puts around it.
     */
    public static String getSsid(WifiInfo wifiInfo) {
        final String ssid = wifiInfo.getSSID();
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid == null ? "" : ssid;
    }

    public static String getBssid(WifiInfo wifiInfo) {
        final String bssid = wifiInfo.getBSSID();
        return bssid == null ? "" : bssid.toUpperCase(Locale.ENGLISH);
    }

    /**
     * The organisation that IEEE assigned the BSSID's first three octets to, or "" if none.
     */
    public static synchronized String getManufacturer(String bssid) {
        if (manufacturers == null) {
            manufacturers = loadManufacturers();
        }
        final String oui = bssid == null ? "" : bssid.replace(":", "").replace("-", "").toUpperCase(Locale.ENGLISH);
        if (oui.length() < 6) {
            return "";
        }
        final String manufacturer = manufacturers.get(oui.substring(0, 6));
        return manufacturer == null ? "" : manufacturer;
    }

    /**
     * Reads the IEEE MA-L registry (assets/oui.csv: Registry,Assignment,Organization Name,...).
     */
    private static Map<String, String> loadManufacturers() {
        final Map<String, String> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MonitoringApplication.getAppContext().getAssets().open("oui.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                final int first = line.indexOf(',');
                final int second = line.indexOf(',', first + 1);
                if (first < 0 || second < 0) {
                    continue;
                }
                final String name;
                if (line.startsWith("\"", second + 1)) {
                    final int end = line.indexOf('"', second + 2);
                    name = line.substring(second + 2, end < 0 ? line.length() : end);
                } else {
                    final int end = line.indexOf(',', second + 1);
                    name = line.substring(second + 1, end < 0 ? line.length() : end);
                }
                map.put(line.substring(first + 1, second).toUpperCase(Locale.ENGLISH), name.trim());
            }
        } catch (IOException e) {
            return Collections.emptyMap();
        }
        return map;
    }

    /**
     * For example "433 Mbit/s", or "" when the link speed is unknown.
     */
    public static String getLinkSpeed(WifiInfo wifiInfo, String unit) {
        final int linkSpeed = wifiInfo.getLinkSpeed();
        return linkSpeed < 0 ? "" : linkSpeed + " " + unit;
    }

    /**
     * The channel number, or null when the frequency is unknown.
     */
    public static String getChannel(WifiInfo wifiInfo) {
        final String channel = ChannelFormatter.formatChannel(wifiInfo.getFrequency());
        return channel.isEmpty() ? null : channel;
    }

    /**
     * For example "2437 MHz", or null when the frequency is unknown.
     */
    public static String getFrequency(WifiInfo wifiInfo, String unit) {
        final int frequency = wifiInfo.getFrequency();
        return frequency <= 0 ? null : frequency + " " + unit;
    }

    private static ScanResult findScanResult(String bssid) {
        if (TextUtils.isEmpty(bssid)) {
            return null;
        }
        final List<ScanResult> scanResults = wifiManager().getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (bssid.equalsIgnoreCase(scanResult.BSSID)) {
                    return scanResult;
                }
            }
        }
        return null;
    }

    /**
     * The connected access point's channel width from its scan result, for example "40 MHz", or
     * null when it is not in the scan results.
     */
    public static String getChannelWidth(WifiManager wifiManager, String unit) {
        final ScanResult scanResult = findScanResult(wifiManager.getConnectionInfo().getBSSID());
        if (scanResult == null || scanResult.channelWidth < 0 || scanResult.channelWidth >= CHANNEL_WIDTHS_MHZ.length) {
            return null;
        }
        return CHANNEL_WIDTHS_MHZ[scanResult.channelWidth] + " " + unit;
    }

    /**
     * The access point's capabilities from its scan result, "[WPA2-PSK-CCMP][ESS]" giving
     * "WPA2-PSK-CCMP, ESS" for the separator ", "; null when it is not in the scan results.
     */
    public static String getCapabilities(String bssid, String separator) {
        final ScanResult scanResult = findScanResult(bssid);
        if (scanResult == null || scanResult.capabilities == null) {
            return null;
        }
        final String capabilities = scanResult.capabilities.trim();
        if (capabilities.isEmpty()) {
            return "";
        }
        return TextUtils.join(separator,
                capabilities.replaceAll("^\\[|\\]$", "").split("\\]\\["));
    }

    /**
     * The Wi-Fi interface's hardware address; Android 6 and later hide it from apps, and the
     * system then reports 02:00:00:00:00:00.
     */
    public static String getMacAddress() {
        try {
            final NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            final byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null && address.length == 6) {
                return String.format(Locale.ENGLISH, "%02X:%02X:%02X:%02X:%02X:%02X",
                        address[0], address[1], address[2], address[3], address[4], address[5]);
            }
        } catch (Exception ignored) {
            // falls back to what WifiInfo reports
        }
        final String mac = wifiManager().getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac.toUpperCase(Locale.ENGLISH);
    }
}
