package com.beltarex.wifilib.networklist;

import java.util.Comparator;

/**
 * By SSID, ignoring case; rows of one SSID strongest first.
 */
public class AlphabetComparator implements Comparator<NetworkItem> {
    @Override
    public int compare(NetworkItem a, NetworkItem b) {
        final int bySsid = a.ssid.compareToIgnoreCase(b.ssid);
        return bySsid != 0 ? bySsid : Integer.compare(b.rssi, a.rssi);
    }
}
