package com.beltarex.wifilib.networklist;

/**
 * One row of the network list. A group row carries its strongest access point's values.
 */
public class NetworkItem {
    public NetworkItemType type;
    public String ssid;
    public String bssid;
    public String manufacturer;
    public String capabilities;
    public int rssi;
    public int frequency;
    /**
     * Access points in a group; 0 for other rows.
     */
    public int accessPointsCount;
    public boolean connected;
    public boolean expanded;
    public boolean locked;
}
