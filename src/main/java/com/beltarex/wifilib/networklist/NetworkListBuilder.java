/*
 * Turns raw scan results into the flat row list the network list shows. groupScanResults first
 * groups results by SSID. buildNetworkList then drops results outside the chosen band, makes each
 * SSID's strongest access point its row, adds one row per access point for expanded groups, and
 * sorts both parents and children with one comparator. toItem fills a single row, including its
 * locked and connected flags.
 */
package com.beltarex.wifilib.networklist;

import android.net.wifi.ScanResult;

import lib.shared.core.util.WifiInfoUtils;

import com.beltarex.wifilib.app.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Makes the network list's rows from the scan results.
 */
public final class NetworkListBuilder {
    /**
     * Capabilities of a network that asks for a key or a login.
     */
    private static final Pattern LOCKED = Pattern.compile("WEP|WPA|PSK|SAE|EAP");

    private NetworkListBuilder() {
    }

    public static class NetworkListParams {
        final Map<String, List<ScanResult>> scanResults;
        /**
         * SSIDs of the groups the user has expanded.
         */
        final Set<String> expandedKeys;
        final String ssid;
        final String bssid;
        final Comparator<NetworkItem> comparator;
        final AppSettings.Band band;

        public NetworkListParams(Map<String, List<ScanResult>> scanResults, Set<String> expandedKeys,
                                 String ssid, String bssid, Comparator<NetworkItem> comparator,
                                 AppSettings.Band band) {
            this.scanResults = scanResults;
            this.expandedKeys = expandedKeys;
            this.ssid = ssid;
            this.bssid = bssid;
            this.comparator = comparator;
            this.band = band;
        }
    }

    /**
     * The scan results by SSID, in the order first seen.
     */
    public static Map<String, List<ScanResult>> groupScanResults(List<ScanResult> scanResults) {
        final Map<String, List<ScanResult>> groups = new LinkedHashMap<>();
        for (ScanResult result : scanResults) {
            // Results with a null or empty SSID share a single group under "".
            groups.computeIfAbsent(ssidOf(result), k -> new ArrayList<>()).add(result);
        }
        return groups;
    }

    /**
     * One row per SSID seen on the chosen band, sorted by the comparator. An SSID on several access
     * points is a group row, followed by a row per access point while the group is expanded.
     */
    public static List<NetworkItem> buildNetworkList(NetworkListParams params) {
        final Map<NetworkItem, List<NetworkItem>> rows = new LinkedHashMap<>();
        for (List<ScanResult> group : params.scanResults.values()) {
            // The row type is chosen after the band cut. For example, an SSID seen on two 2.4 GHz
            // access points and one 5 GHz access point is a GROUP of 2 under ONLY_2GHZ but a
            // single NETWORK row under ONLY_5GHZ.
            final List<ScanResult> onBand = new ArrayList<>();
            for (ScanResult result : group) {
                if (params.band.includes(result.frequency)) {
                    onBand.add(result);
                }
            }
            if (onBand.isEmpty()) {
                continue;
            }
            // When levels are equal, the first result in scan order wins.
            final ScanResult strongest = Collections.max(onBand, (a, b) -> Integer.compare(a.level, b.level));
            final NetworkItem row = toItem(strongest,
                    onBand.size() == 1 ? NetworkItemType.NETWORK : NetworkItemType.GROUP, params);
            final List<NetworkItem> children = new ArrayList<>();
            if (row.type == NetworkItemType.GROUP) {
                row.accessPointsCount = onBand.size();
                row.expanded = params.expandedKeys.contains(row.ssid);
                for (ScanResult result : onBand) {
                    final NetworkItem child = toItem(result, NetworkItemType.CHILD, params);
                    // A group counts as connected when any of its access points is.
                    row.connected |= child.connected;
                    children.add(child);
                }
                children.sort(params.comparator);
            }
            // A collapsed group adds only its own row; accessPointsCount still says how many
            // access points it holds.
            rows.put(row, row.expanded ? children : Collections.<NetworkItem>emptyList());
        }
        final List<NetworkItem> sorted = new ArrayList<>(rows.keySet());
        // Each parent sorts by its strongest access point's values. List.sort is stable, so ties
        // keep first-seen order; with StrengthComparator, a group at -45 comes before a network at
        // -60.
        sorted.sort(params.comparator);
        final List<NetworkItem> list = new ArrayList<>();
        for (NetworkItem row : sorted) {
            list.add(row);
            list.addAll(rows.get(row));
        }
        return list;
    }

    private static String ssidOf(ScanResult result) {
        return result.SSID == null ? "" : result.SSID;
    }

    private static NetworkItem toItem(ScanResult result, NetworkItemType type, NetworkListParams params) {
        final NetworkItem item = new NetworkItem();
        item.type = type;
        item.ssid = ssidOf(result);
        item.bssid = result.BSSID;
        item.manufacturer = WifiInfoUtils.getManufacturer(result.BSSID);
        item.capabilities = result.capabilities;
        item.rssi = result.level;
        item.frequency = result.frequency;
        // The pattern may match anywhere, so "[WPA2-PSK-CCMP][ESS]" is locked and "[ESS]" is open;
        // null capabilities also count as open.
        item.locked = result.capabilities != null && LOCKED.matcher(result.capabilities).find();
        // The SSID must match exactly and the BSSID ignoring case; a result with a null BSSID is
        // never connected.
        item.connected = item.ssid.equals(params.ssid) && result.BSSID != null
                && result.BSSID.equalsIgnoreCase(params.bssid);
        return item;
    }
}
