package com.beltarex.wifilib.networklist;

/**
 * A row of the network list: a network seen on one access point, a group of the access points
 * that share an SSID, or one access point of an expanded group.
 */
public enum NetworkItemType {
    NETWORK, GROUP, CHILD
}
