/*
 * Drives the monitoring service through one on/off cycle under Robolectric. Starting monitoring
 * through the application's service controller records a start intent for MonitoringService, which
 * the test then creates and starts by hand; the application's state must turn ON and a foreground
 * notification must exist. A scan-results broadcast while running must reach the scan results
 * holder and its listener exactly once. Destroying the service must return the state to OFF, with
 * the state listener having heard exactly ON and then OFF.
 */
package com.beltarex.wifilib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.beltarex.wifilib.app.MonitoringApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitoringServiceTest {

    @Test
    public void runsInTheForegroundWhileOnAndHandsOnEachScan() {
        final Application app = RuntimeEnvironment.getApplication();
        final MonitoringApplication monitoring = MonitoringApplication.getInstance();
        final List<ServiceState> heard = new ArrayList<>();
        // Registered before the start so the list records every transition of the cycle and the
        // last assertion can require exactly two entries.
        monitoring.addServiceStateListener(heard::add);

        MonitoringApplication.getServiceController().startMonitoring();
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MonitoringService.class.getName(), started.getComponent().getClassName());

        // Robolectric only records the start intent, so the test builds the service from that same
        // intent and delivers start id 1.
        final ServiceController<MonitoringService> service =
                Robolectric.buildService(MonitoringService.class, started).create().startCommand(0, 1);
        assertEquals(ServiceState.ON, monitoring.getServiceState());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // A one-element array, because the lambda may only capture effectively final locals but
        // can still change an array slot.
        final int[] scans = {0};
        MonitoringApplication.getScanResultsHolder().addListener(() -> scans[0]++);
        final ScanResult result = new ScanResult();
        result.SSID = "home";
        result.BSSID = "aa:bb:cc:dd:ee:ff";
        final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The shadow's scan list is set before the broadcast, so anything that reads results on
        // receipt sees this single entry.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(result));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs the work the broadcast posted to the main looper, so the listener count is final
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scans[0]);
        assertEquals("home", MonitoringApplication.getScanResultsHolder().getScanResults().get(0).SSID);

        // a second start command (a permission grant after the toggle) starts nothing more
        service.startCommand(0, 2);
        service.destroy();
        assertEquals(ServiceState.OFF, monitoring.getServiceState());
        // Exactly two events also proves that the second start command produced no extra ON.
        assertEquals(Arrays.asList(ServiceState.ON, ServiceState.OFF), heard);
    }
}
