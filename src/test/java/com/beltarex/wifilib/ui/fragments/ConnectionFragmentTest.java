/*
 * Checks ConnectionFragment against a connection faked on Robolectric's Wi-Fi manager. The tests
 * cover value formatting, collapsing sections, Wi-Fi and supplicant state messages, live speed
 * from traffic counters, the external IP answered by a test HTTPS server, and a row dialog that
 * copies its value. connection fakes Wi-Fi info, DHCP info and one matching scan result before
 * host attaches the fragment; it can be called again later, and changed then broadcasts a Wi-Fi
 * state so the fragment rereads it. idle drains the main looper after each step, while await polls
 * with real sleeps for work that finishes off the main thread.
 */
package com.beltarex.wifilib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltarex.wifimonitoring.R;
import com.sun.net.httpserver.HttpsServer;

import externalip.ExternalIpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectionFragmentTest {
    /** Cisco's OUI */
    private static final String BSSID = "00:00:0c:12:34:56";

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private AppCompatActivity activity;
    private ConnectionFragment fragment;

    /** Wi-Fi on, the supplicant in the given state, on the access point bssid. */
    private void connection(SupplicantState state, String bssid) throws Exception {
        final WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(state);
        // Casts are needed for 192 and 168 because Java bytes are signed and stop at 127.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setRssi(-62);
        shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        shadowOf(wifiManager).setConnectionInfo(info);
        final DhcpInfo dhcp = new DhcpInfo();
        // Stored in the same byte order as the gateway, so it reads back as 255.255.255.0.
        dhcp.netmask = 0x00FFFFFF;
        dhcp.gateway = 0x0101A8C0;
        // In seconds; shown as "86400 s".
        dhcp.leaseDuration = 86400;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        final ScanResult scanResult = new ScanResult();
        // The scan entry shares the BSSID with the connection, which is where the asserted
        // capabilities and channel width come from.
        scanResult.BSSID = bssid;
        scanResult.capabilities = "[WPA2-PSK-CCMP][ESS]";
        scanResult.channelWidth = ScanResult.CHANNEL_WIDTH_40MHZ;
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scanResult));
    }

    private void host() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new ConnectionFragment();
        // Committed and idled so the view is built and shows its first values before any text is
        // read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    private void changed(int wifiState) {
        shadowOf(wifiManager).setWifiState(wifiState);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** for at most 20 s */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 400);
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void showsTheConnectionFormattedInCollapsibleSections() throws Exception {
        connection(SupplicantState.COMPLETED, BSSID);
        host();
        assertEquals("home", text(R.id.ssid_value));
        // Shown in upper case, though it was set in lower case.
        assertEquals("00:00:0C:12:34:56", text(R.id.bssid_value));
        assertEquals("Cisco Systems, Inc", text(R.id.manufacturer_value));
        assertEquals("72 Mbit/s", text(R.id.link_speed_value));
        assertEquals("2437 MHz", text(R.id.frequency_value));
        // 2437 MHz maps to channel 6.
        assertEquals("6", text(R.id.channel_value));
        assertEquals("40 MHz", text(R.id.channel_width_value));
        assertEquals("-62 dBm", text(R.id.rssi_value));
        // The bracketed capabilities [WPA2-PSK-CCMP][ESS] are shown as a comma-separated list.
        assertEquals("WPA2-PSK-CCMP, ESS", text(R.id.capabilities_value));
        assertEquals("192.168.1.23", text(R.id.ip_internal_value));
        assertEquals("255.255.255.0", text(R.id.network_mask_value));
        assertEquals("192.168.1.1", text(R.id.gateway_value));
        assertEquals("86400 s", text(R.id.lease_duration_value));

        // a tap on a section's header collapses it, the next expands it
        final View section = activity.findViewById(R.id.speed_widgets_container);
        section.findViewById(R.id.section_header).performClick();
        assertEquals(View.GONE, section.findViewById(R.id.section_content).getVisibility());
        section.findViewById(R.id.section_header).performClick();
        assertEquals(View.VISIBLE, section.findViewById(R.id.section_content).getVisibility());
    }

    @Test
    public void showsTheWifiAndSupplicantStates() throws Exception {
        connection(SupplicantState.DISCONNECTED, BSSID);
        host();
        // DISCONNECTED with Wi-Fi on shows the not-connected text, while both the network info and
        // the fragment message stay hidden.
        assertEquals("Not connected", text(R.id.supplicant_state_message));
        assertEquals(View.GONE, visibility(R.id.network_info_widgets_container));
        assertEquals(View.GONE, visibility(R.id.fragment_message_container));

        // Wi-Fi off hides the widgets and shows the message text instead.
        changed(WifiManager.WIFI_STATE_DISABLED);
        assertEquals("Wi-Fi is off", text(R.id.message_text));
        assertEquals(View.GONE, visibility(R.id.widgets_container));
        changed(WifiManager.WIFI_STATE_ENABLING);
        assertEquals("Wi-Fi is turning on", text(R.id.message_text));

        // The new connection is faked before the enabled broadcast, so the fragment finds an
        // associating supplicant when Wi-Fi comes back.
        connection(SupplicantState.ASSOCIATING, BSSID);
        changed(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(View.GONE, visibility(R.id.fragment_message_container));
        assertEquals("Connecting…", text(R.id.supplicant_state_message));
    }

    @Test
    public void showsTheLiveSpeedOfTheTrafficMonitor() throws Exception {
        // Both counters start at 1000 bytes before the fragment takes its first reading.
        ShadowTrafficStats.setTotalTxBytes(1_000);
        ShadowTrafficStats.setTotalRxBytes(1_000);
        connection(SupplicantState.COMPLETED, BSSID);
        host();
        // 312 500 bytes up and 5 625 down in one second
        ShadowTrafficStats.setTotalTxBytes(313_500);
        ShadowTrafficStats.setTotalRxBytes(6_625);
        // One second on the looper clock runs the monitor's tick once. Up: 312 500 bytes × 8 = 2
        // 500 000 bit/s, shown as 2.5 Mbit/s. Down: 5 625 × 8 = 45 000 bit/s, shown as 45 kbit/s,
        // so the units are decimal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2.5 Mbit/s", text(R.id.current_speed_up_value));
        assertEquals("45 kbit/s", text(R.id.current_speed_down_value));
    }

    @Test
    public void showsTheExternalIpThatTheServiceAnswered() throws Exception {
        final ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network gets Wi-Fi transport before the fragment opens.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
        // Started before host so the fragment's first request can be answered; the finally block
        // stops it even when an assertion fails.
        final HttpsServer server = ExternalIpServer.start(443, "target/external-ip.p12", "changeit");
        try {
            connection(SupplicantState.COMPLETED, BSSID);
            host();
            // The answer arrives off the main thread, so await polls until the text shows the
            // address the server returned.
            await(() -> text(R.id.ip_external_value).equals("127.0.0.1"));
            assertEquals(View.VISIBLE, visibility(R.id.ip_external_container));

            // a new view of the same fragment shows the known address at once
            activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            idle();
            assertEquals("127.0.0.1", text(R.id.ip_external_value));
        } finally {
            server.stop(0);
        }
        // on another access point the address is asked again: no service answers now
        connection(SupplicantState.COMPLETED, "00:00:0c:65:43:21");
        // The new BSSID is a different access point, and the broadcast makes the fragment reread
        // the connection; with the server stopped, the lookup fails and the container is hidden.
        changed(WifiManager.WIFI_STATE_ENABLED);
        await(() -> visibility(R.id.ip_external_container) == View.GONE);
    }

    @Test
    public void aTappedRowOpensItsLabelAndValueAndCopiesTheValue() throws Exception {
        connection(SupplicantState.COMPLETED, BSSID);
        host();
        activity.findViewById(R.id.bssid_container).performClick();
        idle();
        // requireView fails the test if no dialog with that tag was shown.
        final View view = activity.getSupportFragmentManager().findFragmentByTag("LabelValueDialog").requireView();
        assertEquals("BSSID", ((TextView) view.findViewById(R.id.dialog_label)).getText().toString());
        assertEquals("00:00:0C:12:34:56", ((TextView) view.findViewById(R.id.dialog_value)).getText().toString());

        view.findViewById(R.id.dialog_copy).performClick();
        idle();
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the formatted, upper-case BSSID shown in the dialog.
        assertEquals("00:00:0C:12:34:56", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also dismisses the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LabelValueDialog"));
    }
}
