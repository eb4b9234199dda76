/*
 * Checks that NetworkListBuilder turns one fixed scan of four access points into display rows. The
 * two access points that share the SSID Home become a group, and the other SSIDs stay plain rows.
 * The band setting drops access points before grouping, and the comparator orders both the
 * top-level rows and a group's children. Each case builds rows through build and compares a
 * compact one-line rendering, so any change to a row field or to the ordering shows up as a
 * differing string.
 */
package com.beltarex.wifilib.networklist;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import com.beltarex.wifilib.app.AppSettings.Band;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkListBuilderTest {

    /**
     * Fills just the five fields these cases vary; every other field keeps the default of a
     * freshly constructed ScanResult.
     */
    private static ScanResult ap(String ssid, String bssid, int level, int frequency, String capabilities) {
        final ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.frequency = frequency;
        result.capabilities = capabilities;
        return result;
    }

    /**
     * Home appears twice, on 2412 and 5180 MHz, so it is the only SSID that can form a group.
     * Listing office first means the expected orders must come from the comparators and not from
     * input order.
     */
    private static final List<ScanResult> SCAN = Arrays.asList(
            ap("office", "aa:00:00:00:00:03", -80, 5200, "[RSN-SAE-CCMP][ESS]"),
            ap("Home", "aa:00:00:00:00:01", -50, 2412, "[WPA2-PSK-CCMP][ESS]"),
            ap("cafe", "aa:00:00:00:00:04", -60, 2437, "[WPS][ESS]"),
            ap("Home", "aa:00:00:00:00:02", -70, 5180, "[WPA2-EAP-CCMP][ESS]"));

    /** Rows as type initial (+ access points of a group), SSID, RSSI, * connected, L locked. */
    private static String build(Band band, Comparator<NetworkItem> comparator, String... expanded) {
        // The connected access point is given as SSID Home with an upper-case BSSID, while the
        // scan uses lower case. The expected strings mark the -70 Home child with *, so the
        // builder must match that BSSID regardless of case.
        final List<NetworkItem> rows = NetworkListBuilder.buildNetworkList(new NetworkListBuilder.NetworkListParams(
                NetworkListBuilder.groupScanResults(SCAN), new HashSet<>(Arrays.asList(expanded)),
                "Home", "AA:00:00:00:00:02", comparator, band));
        final StringBuilder text = new StringBuilder();
        for (NetworkItem row : rows) {
            // Example: a group of two at -50, connected and locked, renders as G2:Home-50*L. In
            // SCAN only cafe, whose capabilities are [WPS][ESS], renders without L.
            text.append(row.type.name().charAt(0)).append(row.type == NetworkItemType.GROUP ? row.accessPointsCount : "")
                    .append(':').append(row.ssid).append(row.rssi).append(row.connected ? "*" : "")
                    .append(row.locked ? "L " : " ");
        }
        // trim drops the space written after the last row, so expected strings carry no trailing
        // space.
        return text.toString().trim();
    }

    @Test
    public void groupsSeveralAccessPointsFiltersBandsAndSorts() {
        final StrengthComparator strength = new StrengthComparator();
        final AlphabetComparator alphabet = new AlphabetComparator();
        // a group takes its strongest access point's values and is connected through any of them
        assertEquals("G2:Home-50*L N:cafe-60 N:office-80L", build(Band.ALL_BANDS, strength));
        // Passing Home in the expanded set inserts its two children directly below the group row.
        // The group shows -50 from its stronger child, though it is the -70 child that is
        // connected.
        assertEquals("G2:Home-50*L C:Home-50L C:Home-70*L N:cafe-60 N:office-80L",
                build(Band.ALL_BANDS, strength, "Home"));
        // by name ignoring case; access points of a group strongest first
        assertEquals("N:cafe-60 G2:Home-50*L C:Home-50L C:Home-70*L N:office-80L",
                build(Band.ALL_BANDS, alphabet, "Home"));
        // a band leaves one access point of Home: a plain row, even while expanded
        assertEquals("N:Home-50L N:cafe-60", build(Band.ONLY_2GHZ, strength, "Home"));
        // With only 5 GHz, the remaining Home access point is the connected -70 one, and cafe at
        // 2437 MHz drops out.
        assertEquals("N:Home-70*L N:office-80L", build(Band.ONLY_5GHZ, strength, "Home"));
    }
}
