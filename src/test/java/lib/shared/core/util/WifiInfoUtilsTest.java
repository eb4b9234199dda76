/*
 * Tests WifiInfoUtils and ChannelFormatter against Robolectric's WifiInfo and WifiManager shadows.
 * It covers manufacturer lookup by MAC prefix and the SSID, BSSID, channel and frequency strings
 * of a connection. It also covers frequency-to-channel mapping in each band. Finally it checks
 * channel width and capabilities, read from the scan result whose BSSID matches the connection.
 */
package lib.shared.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import app.wifi.common.util.ChannelFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiInfoUtilsTest {

    /**
     * Every field is set through the shadow; a frequency of -1 and a null BSSID are used below to
     * stand for unknown values.
     */
    private static WifiInfo connection(String ssid, String bssid, int frequency) {
        final WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setFrequency(frequency);
        return info;
    }

    @Test
    public void manufacturerComesFromTheIeeeRegistryInTheAssets() {
        // 00:00:0C is assigned to Cisco; 02:... is a locally administered address
        assertEquals("Cisco Systems, Inc", WifiInfoUtils.getManufacturer("00:00:0c:12:34:56"));
        // An unregistered prefix and an empty address both give an empty string rather than null.
        assertEquals("", WifiInfoUtils.getManufacturer("02:00:00:00:00:00"));
        assertEquals("", WifiInfoUtils.getManufacturer(""));
    }

    @Test
    public void connectionValuesAreUnquotedAndUnknownOnesAreNull() {
        // 2437 MHz is channel 6 in the 2.4 GHz band: (2437 - 2407) / 5 = 6.
        final WifiInfo info = connection("home", "aa:bb:cc:dd:ee:ff", 2437);
        assertEquals("home", WifiInfoUtils.getSsid(info));
        // The BSSID is given in lower case and must come back upper-cased.
        assertEquals("AA:BB:CC:DD:EE:FF", WifiInfoUtils.getBssid(info));
        assertEquals("6", WifiInfoUtils.getChannel(info));
        assertEquals("2437 MHz", WifiInfoUtils.getFrequency(info, "MHz"));

        // Unknown values split two ways: channel and frequency give null, but a missing BSSID
        // gives an empty string.
        final WifiInfo unknown = connection("home", null, -1);
        assertNull(WifiInfoUtils.getChannel(unknown));
        assertNull(WifiInfoUtils.getFrequency(unknown, "MHz"));
        assertEquals("", WifiInfoUtils.getBssid(unknown));
    }

    @Test
    public void channelsOfEachBand() {
        // Each band has its own base: in 2.4 GHz, (2412 - 2407) / 5 = 1 and (2472 - 2407) / 5 =
        // 13, while 2484 maps to 14 on its own.
        assertEquals(1, ChannelFormatter.frequencyToChannel(2412));
        assertEquals(13, ChannelFormatter.frequencyToChannel(2472));
        assertEquals(14, ChannelFormatter.frequencyToChannel(2484));
        // In 5 GHz the base is 5000 MHz: (5180 - 5000) / 5 = 36 and (5825 - 5000) / 5 = 165. In 6
        // GHz it is 5950 MHz, so 5955 is channel 1 again.
        assertEquals(36, ChannelFormatter.frequencyToChannel(5180));
        assertEquals(165, ChannelFormatter.frequencyToChannel(5825));
        assertEquals(1, ChannelFormatter.frequencyToChannel(5955));
        // 1000 MHz lies in no band, so the formatted channel is an empty string.
        assertEquals("", ChannelFormatter.formatChannel(1000));
    }

    @Test
    public void widthAndCapabilitiesComeFromTheAccessPointsScanResult() {
        final WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        final ScanResult scanResult = new ScanResult();
        scanResult.BSSID = "aa:bb:cc:dd:ee:ff";
        scanResult.capabilities = "[WPA2-PSK-CCMP][ESS]";
        scanResult.channelWidth = ScanResult.CHANNEL_WIDTH_80MHZ;
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scanResult));

        // The connection's BSSID is upper-case while the scan result's is lower-case, so the
        // lookup must match without regard to case.
        shadowOf(wifiManager).setConnectionInfo(connection("home", "AA:BB:CC:DD:EE:FF", 5180));
        assertEquals("80 MHz", WifiInfoUtils.getChannelWidth(wifiManager, "MHz"));
        // The bracketed capability groups are unwrapped and joined with the given separator.
        assertEquals("WPA2-PSK-CCMP, ESS", WifiInfoUtils.getCapabilities("AA:BB:CC:DD:EE:FF", ", "));

        // This BSSID has no scan result, so width and capabilities both come back null.
        shadowOf(wifiManager).setConnectionInfo(connection("other", "11:22:33:44:55:66", 2412));
        assertNull(WifiInfoUtils.getChannelWidth(wifiManager, "MHz"));
        assertNull(WifiInfoUtils.getCapabilities("11:22:33:44:55:66", ", "));
    }
}
