/*
 * Starts MonitoringService as a foreground service from the given context; ContextCompat uses
 * startForegroundService on Android 8.0 and later and startService on older versions.
 */
package com.beltarex.wifilib.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Starts the monitoring service.
 */
public class ServiceController {
    private final Context context;

    public ServiceController(Context context) {
        this.context = context;
    }

    public void startMonitoring() {
        ContextCompat.startForegroundService(context, new Intent(context, MonitoringService.class));
    }
}
