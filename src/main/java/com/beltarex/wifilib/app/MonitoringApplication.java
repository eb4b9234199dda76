package com.beltarex.wifilib.app;

import android.app.Application;
import android.content.Context;

import monitor.wifi.core.AppTiming;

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

    private ServiceState serviceState = ServiceState.OFF;
    private final List<ServiceStateListener> serviceStateListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppTiming.startTimeMillis = System.currentTimeMillis();
        settings = new AppSettings(this);
    }

    public static MonitoringApplication getInstance() {
        return instance;
    }

    public static AppSettings getSettings() {
        return settings;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Called by the main screen each time it is created.
     */
    public void initialize() {
    }

    public ServiceState getServiceState() {
        return serviceState;
    }

    /**
     * Called by the monitoring service when it starts and stops; every listener hears the change.
     */
    public void setServiceState(ServiceState state) {
        if (serviceState == state) {
            return;
        }
        serviceState = state;
        for (ServiceStateListener listener : new ArrayList<>(serviceStateListeners)) {
            listener.onServiceStateChanged(state);
        }
    }

    public void addServiceStateListener(ServiceStateListener listener) {
        if (!serviceStateListeners.contains(listener)) {
            serviceStateListeners.add(listener);
        }
    }

    public void removeServiceStateListener(ServiceStateListener listener) {
        serviceStateListeners.remove(listener);
    }
}
