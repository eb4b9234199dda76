/*
 * Robolectric tests for ScanFragment, which lists the hosts of the connected Wi-Fi subnet. The
 * floating action button starts a scan, and tapping it again while it shows the cancel icon stops
 * it. connectToLoopback() gives the shadow WifiManager DHCP info for a two-host loopback subnet,
 * so a real scan runs against local addresses. The tests let real time pass as well as looper time
 * through waitFor(), and poll the button icon to learn when a scan has ended.
 */
package com.beltarex.wifilib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarex.wifimonitoring.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /** Connects to 127.0.0.1/30 (little-endian, as DhcpInfo holds it): hosts 127.0.0.1 and .2. */
    private void connectToLoopback() {
        final DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x0100007F;
        dhcpInfo.netmask = 0xFCFFFFFF;
        // Without this DHCP info the fragment shows the disconnected message instead of the scan
        // widgets, as the last test shows.
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
    }

    private View open() {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ScanFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Reads the resource the button's current drawable came from, which tells the scan icon from
     * the cancel icon.
     */
    private static int icon(View root) {
        return shadowOf(((FloatingActionButton) root.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    private static void waitFor(long millis) throws InterruptedException {
        // Alternates 50 ms of real sleep with 50 ms of main-looper time until the requested real
        // time has passed, so work done off the main thread and results posted back to it both
        // make progress.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Address to name of each listed host. */
    private static Map<String, String> listedHosts(View root) {
        final RecyclerView list = root.findViewById(R.id.host_list);
        final Map<String, String> hosts = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            hosts.put(((TextView) row.findViewById(android.R.id.text1)).getText().toString(),
                    ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        }
        return hosts;
    }

    @Test
    public void scanListsTheHostsThatAnswerAndFillsTheProgress() throws InterruptedException {
        connectToLoopback();
        final View root = open();
        final ProgressBar progress = root.findViewById(R.id.progress_bar);

        root.findViewById(R.id.fab).performClick();
        // The icon flips to cancel synchronously on the click.
        assertEquals(R.drawable.ic_cancel, icon(root));
        // Polls for up to 100 × 100 ms, about 10 seconds, until the icon returns to the scan icon;
        // the extra wait after the loop lets any last posted list updates land.
        for (int i = 0; i < 100 && icon(root) == R.drawable.ic_cancel; i++) waitFor(100);
        waitFor(100);

        assertEquals(R.drawable.ic_scan, icon(root));
        // A /30 subnet has four addresses; without the network and broadcast addresses two hosts
        // remain, which gives a maximum of 2 and a full progress bar of 2.
        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());
        final Map<String, String> hosts = listedHosts(root);
        assertEquals(2, hosts.size());
        assertTrue(hosts.get("127.0.0.1").startsWith("localhost"));
        assertTrue(hosts.containsKey("127.0.0.2"));
    }

    @Test
    public void secondTapDuringAScanStopsIt() throws InterruptedException {
        connectToLoopback();
        final View root = open();

        root.findViewById(R.id.fab).performClick();
        // The second click arrives while the cancel icon is showing, which stops the scan.
        root.findViewById(R.id.fab).performClick();
        waitFor(500);

        assertEquals(R.drawable.ic_scan, icon(root));
        // After the stop, progress is back at 0 and the host list is empty.
        assertEquals(0, ((ProgressBar) root.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.host_list)).getAdapter().getItemCount());
    }

    @Test
    public void wifiOffOrNoConnectionShowsAMessageInsteadOfTheScan() {
        // Wi-Fi is turned off before the fragment opens, so its first state is the message, not
        // the widgets.
        wifiManager.setWifiEnabled(false);
        final View root = open();
        final TextView message = root.findViewById(R.id.message_text);
        assertEquals(View.GONE, root.findViewById(R.id.widgets_container).getVisibility());
        assertEquals(app.getString(R.string.wifi_state_disabled), message.getText().toString());

        wifiManager.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // With Wi-Fi on but no DHCP info set yet, the message changes to the disconnected text.
        assertEquals(app.getString(R.string.connection_message_disconnected), message.getText().toString());

        connectToLoopback();
        // Only after the network state broadcast does the fragment check again and swap the
        // message for the scan widgets.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.widgets_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.fragment_message_container).getVisibility());
    }
}
