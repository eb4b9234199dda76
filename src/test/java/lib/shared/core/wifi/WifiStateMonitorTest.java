/*
 * Checks the listener calls of the application's shared WifiStateMonitor. A listener is called
 * once on being added and once per Wi-Fi state or network state broadcast, and not at all after
 * removal.
 */
package lib.shared.core.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.beltarex.wifilib.app.MonitoringApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiStateMonitorTest {

    @Test
    public void listenerHearsOnRegisteringAndOnEachChangeUntilRemoved() {
        final WifiStateMonitor monitor = MonitoringApplication.getWifiStateMonitor();
        final int[] heard = {0};
        final WifiStateMonitor.WifiStateListener listener = () -> heard[0]++;

        monitor.addListener(listener);
        // The first call is counted only after the main looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard[0]);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the two broadcasts adds one call: 1 + 2 = 3.
        assertEquals(3, heard[0]);

        monitor.removeListener(listener);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After removal the count stays at 3 even though a broadcast was sent.
        assertEquals(3, heard[0]);
    }
}
