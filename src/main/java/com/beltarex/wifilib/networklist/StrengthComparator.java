/*
 * Ranks rows by RSSI, highest first, so -40 dBm comes before -70 dBm.
 */
package com.beltarex.wifilib.networklist;

import java.util.Comparator;

/**
 * Strongest signal first.
 */
public class StrengthComparator implements Comparator<NetworkItem> {
    @Override
    public int compare(NetworkItem a, NetworkItem b) {
        return Integer.compare(b.rssi, a.rssi);
    }
}
