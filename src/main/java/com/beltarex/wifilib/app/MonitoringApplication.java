/*
 * Builds the app-wide objects once in onCreate and hands them out through static getters, so every
 * screen and the service reach the same settings, service controller, monitors, scan results
 * holder and external-IP checker. These getters return null until onCreate has run. The
 * application also holds the monitoring service's state, which the service sets and registered
 * listeners hear about when it changes.
 */
package com.beltarex.wifilib.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import app.di.ExternalIpChecker;
import lib.shared.core.traffic.TrafficMonitor;
import lib.shared.core.util.WifiInfoUtils;
import lib.shared.core.wifi.ScanResultsHolder;
import lib.shared.core.wifi.WifiStateMonitor;
import monitor.wifi.core.AppTiming;

import com.beltarex.wifilib.service.ServiceController;
import com.beltarex.wifilib.service.ServiceState;
import com.beltarex.wifilib.service.ServiceStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The application singleton: settings, the monitoring service's state and the monitors that the
 * screens register with.
 */
public class MonitoringApplication extends Application {
    private static MonitoringApplication instance;
    private static AppSettings settings;
    private static ServiceController serviceController;
    private static WifiStateMonitor wifiStateMonitor;
    private static ScanResultsHolder scanResultsHolder;
    private static TrafficMonitor trafficMonitor;
    private static ExternalIpChecker externalIpChecker;

    /**
     * OFF until the service's onCreate sets ON; it isn't saved, so a new process starts OFF.
     */
    private ServiceState serviceState = ServiceState.OFF;
    private final List<ServiceStateListener> serviceStateListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Recorded before the other objects are built.
        AppTiming.startTimeMillis = System.currentTimeMillis();
        settings = new AppSettings(this);
        serviceController = new ServiceController(this);
        wifiStateMonitor = new WifiStateMonitor(this);
        scanResultsHolder = new ScanResultsHolder();
        trafficMonitor = new TrafficMonitor();
        externalIpChecker = new ExternalIpChecker((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static MonitoringApplication getInstance() {
        return instance;
    }

    public static AppSettings getSettings() {
        return settings;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    public static ServiceController getServiceController() {
        return serviceController;
    }

    public static WifiStateMonitor getWifiStateMonitor() {
        return wifiStateMonitor;
    }

    public static ScanResultsHolder getScanResultsHolder() {
        return scanResultsHolder;
    }

    public static TrafficMonitor getTrafficMonitor() {
        return trafficMonitor;
    }

    public static ExternalIpChecker getExternalIpChecker() {
        return externalIpChecker;
    }

    /**
     * Called by the main screen each time it is created.
     */
    public void initialize() {
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Read again each time the main screen is created.
        WifiInfoUtils.is5GhzSupported = wifiManager.is5GHzBandSupported();
        settings.incrementLaunchCount();
    }

    public ServiceState getServiceState() {
        return serviceState;
    }

    /**
     * Called by the monitoring service when it starts and stops; every listener hears the change.
     */
    public void setServiceState(ServiceState state) {
        // Setting the current state again notifies nobody, so ON twice gives only one callback.
        if (serviceState == state) {
            return;
        }
        serviceState = state;
        // The loop runs over a copy, so a listener can remove itself during its callback without a
        // ConcurrentModificationException; a listener added during the loop hears only later
        // changes.
        for (ServiceStateListener listener : new ArrayList<>(serviceStateListeners)) {
            listener.onServiceStateChanged(state);
        }
    }

    public void addServiceStateListener(ServiceStateListener listener) {
        // Adding the same listener twice keeps one entry. It isn't told the current state;
        // getServiceState gives that.
        if (!serviceStateListeners.contains(listener)) {
            serviceStateListeners.add(listener);
        }
    }

    public void removeServiceStateListener(ServiceStateListener listener) {
        serviceStateListeners.remove(listener);
    }
}
