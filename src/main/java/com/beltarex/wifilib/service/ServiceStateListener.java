/*
 * Callback that receives the monitoring service's new ON or OFF state.
 */
package com.beltarex.wifilib.service;

public interface ServiceStateListener {
    void onServiceStateChanged(ServiceState state);
}
