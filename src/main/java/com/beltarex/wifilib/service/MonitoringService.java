/*
 * While monitoring is on, keeps a foreground notification, asks the Wi-Fi manager for a scan at
 * once and then every ten seconds on the main looper, and copies the manager's scan results into
 * the shared holder whenever a scan finishes or the Wi-Fi state changes. onCreate starts all of
 * this and sets the app's service state ON. onDestroy undoes it and sets the state OFF.
 */
package com.beltarex.wifilib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

/**
 * The foreground service that runs while monitoring is on: it asks for a Wi-Fi scan periodically
 * and hands the results to the scan results holder.
 */
public class MonitoringService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "monitoring";
    /**
     * Measured on the main looper's clock, not the wall clock.
     */
    static final long SCAN_INTERVAL_MILLIS = 10_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WifiManager wifiManager;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            // Each run posts the next one itself, so the chain goes on until onDestroy removes it;
            // results arrive through the receiver, not from this call.
            wifiManager.startScan();
            handler.postDelayed(this, SCAN_INTERVAL_MILLIS);
        }
    };

    /**
     * A finished scan and a Wi-Fi state change both replace the held results (none while Wi-Fi
     * is off).
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MonitoringApplication.getScanResultsHolder().setScanResults(wifiManager.getScanResults());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Called first, so the notification is up before the receiver and the scans start.
        startForeground(NOTIFICATION_ID, buildNotification());

        final IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(scanReceiver, filter);
        // Posted rather than run, so the first scan starts on the next main-looper pass.
        handler.post(scanTask);

        // Set last, so listeners hear ON only once the receiver and the scan chain are in place.
        MonitoringApplication.getInstance().setServiceState(ServiceState.ON);
    }

    /**
     * A repeated start command (the toggle and a permission grant may both send one) changes
     * nothing: the scans started in onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, which runs onCreate
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The chain stops before the receiver is removed, so no scan is requested after stopping;
        // OFF is announced last.
        handler.removeCallbacks(scanTask);
        unregisterReceiver(scanReceiver);
        MonitoringApplication.getInstance().setServiceState(ServiceState.OFF);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification() {
        // Channels exist from API 26 on; LOW importance posts the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Tapping the notification opens the launcher activity; FLAG_IMMUTABLE is required from
        // API 31 on.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
