package com.beltarex.wifilib.service;

/**
 * Whether the monitoring service runs.
 */
public enum ServiceState {
    ON, OFF
}
