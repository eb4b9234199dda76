/*
 * Robolectric tests for NetworksFragment, the Wi-Fi network list. Each test hosts the fragment in
 * a bare AppCompatActivity, feeds it shadowed WifiManager scan results and reads back the
 * RecyclerView rows. setUp gives every test the same starting state: four access points under
 * three SSIDs, a connection to one of the two "home" access points, and GPS location turned on.
 * Scan results reach the fragment in one of two ways: scan() pushes them straight into the
 * application's ScanResultsHolder, or a scan broadcast goes to a running MonitoringService. After
 * each UI action the main looper is drained, so work the fragment posted has run before anything
 * is asserted.
 */
package com.beltarex.wifilib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.service.MonitoringService;
import com.beltarex.wifilib.service.ServiceState;
import com.beltarex.wifimonitoring.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworksFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private AppCompatActivity activity;
    private View view;

    /**
     * Builds a ScanResult by assigning its public fields directly; only SSID, BSSID, signal level
     * in dBm, frequency in MHz and the capabilities string are set.
     */
    private static ScanResult ap(String ssid, String bssid, int level, int frequency, String capabilities) {
        final ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.frequency = frequency;
        result.capabilities = capabilities;
        return result;
    }

    @Before
    public void setUp() {
        // 5 GHz support is switched on before the application is initialized, so the 5 GHz access
        // points below are within what the shadow device reports it can receive.
        shadowOf(wifiManager).setIs5GHzBandSupported(true);
        MonitoringApplication.getInstance().initialize();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        // The connected BSSID is upper-case while the matching scan result below is lower-case, so
        // marking the connected access point only passes if letter case is ignored.
        shadowOf(info).setBSSID("AA:00:00:00:00:02");
        shadowOf(wifiManager).setConnectionInfo(info);
        // Three SSIDs: "home" has two access points (-50 dBm at 2412 MHz and -70 dBm at 5180 MHz),
        // "office" is on 5200 MHz and "cafe" is the only one without WPA2 in its capabilities.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ap("home", "aa:00:00:00:00:01", -50, 2412, "[WPA2-PSK-CCMP][ESS]"),
                ap("office", "aa:00:00:00:00:03", -80, 5200, "[WPA2-PSK-CCMP][ESS]"),
                ap("cafe", "aa:00:00:00:00:04", -60, 2437, "[ESS]"),
                ap("home", "aa:00:00:00:00:02", -70, 5180, "[WPA2-PSK-CCMP][ESS]")));
    }

    private void open() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NetworksFragment()).commitNow();
        // The fragment's layout sits inside the activity's content view; taking the window root
        // gives later lookups a single view to search from.
        view = activity.findViewById(R.id.widgets_container).getRootView();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands the shadow's results to the holder the way the service would, so these tests need no
     * running MonitoringService; the idle lets the list update that the holder triggers reach the
     * RecyclerView.
     */
    private void scan() {
        MonitoringApplication.getScanResultsHolder().setScanResults(wifiManager.getScanResults());
        idle();
    }

    /**
     * Only the rows the RecyclerView has laid out are children, which here is every row because
     * the list is short.
     */
    private List<View> rows() {
        final RecyclerView list = view.findViewById(R.id.network_list);
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Each row's SSID, or "AP" for an access point of an expanded group. */
    private String names() {
        final StringBuilder names = new StringBuilder();
        for (View row : rows()) {
            final TextView ssid = row.findViewById(R.id.network_ssid);
            names.append(ssid.getVisibility() == View.VISIBLE ? ssid.getText() : "AP").append(' ');
        }
        return names.toString().trim();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNetworksGroupedAndSortedAndExpandsGroups() {
        MonitoringApplication.getInstance().setServiceState(ServiceState.ON);
        open();
        scan();
        // With the default sort, groups are ordered by their strongest signal: home -50, cafe -60,
        // office -80.
        assertEquals("home cafe office", names());
        final View home = rows().get(0);
        // "2" is the number of access points in the home group.
        assertEquals("2", text(home, R.id.network_children_count_short));
        // Grey marks the group holding the connected access point; cafe's row stays transparent.
        assertEquals(app.getColor(R.color.colorGrey800Semitransparent), ((ColorDrawable) home.getBackground()).getColor());
        assertEquals(app.getColor(R.color.colorTransparent), ((ColorDrawable) rows().get(1).getBackground()).getColor());
        // The locked icon follows WPA2 in the capabilities; cafe's "[ESS]" alone gets the open
        // lock.
        assertEquals(R.drawable.ic_action_lock, lockIcon(home));
        assertEquals(R.drawable.ic_action_lock_open, lockIcon(rows().get(1)));

        // Expanding inserts the group's access points as rows right after it, with their SSID
        // views hidden, which names() reports as "AP".
        home.findViewById(R.id.network_group_button).performClick();
        idle();
        assertEquals("home AP AP cafe office", names());
        // the access points strongest first; the connected one marked
        assertEquals("-50 dBm", text(rows().get(1), R.id.network_rssi));
        // The third row is the -70 dBm access point whose BSSID matches the connection, so it gets
        // the connected background.
        assertEquals(app.getColor(R.color.colorGrey800Semitransparent), ((ColorDrawable) rows().get(2).getBackground()).getColor());

        // The group button toggles, so a second click on the same row collapses the group again.
        rows().get(0).findViewById(R.id.network_group_button).performClick();
        idle();
        assertEquals("home cafe office", names());
    }

    private static int lockIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.network_is_open_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsDialogChangesTheListAtOnceAndPersists() {
        MonitoringApplication.getInstance().setServiceState(ServiceState.ON);
        open();
        scan();
        // The floating button opens the list settings dialog, found by its fragment tag once the
        // looper has run.
        view.findViewById(R.id.fab).performClick();
        idle();
        final View dialog = activity.getSupportFragmentManager()
                .findFragmentByTag("NetworkListSettingsDialog").getView();

        ((Spinner) dialog.findViewById(R.id.sort_type_spinner)).setSelection(1);
        idle();
        // Selection 1 of the sort spinner orders the groups by SSID alphabetically; the stored
        // setting is checked as BY_ALPHABET at the end.
        assertEquals("cafe home office", names());

        ((Spinner) dialog.findViewById(R.id.bands_spinner)).setSelection(1);
        idle();
        // Selection 1 of the bands spinner keeps only 5 GHz access points: cafe (2437 MHz) drops
        // out, and home keeps only its 5180 MHz access point.
        assertEquals("home office", names());
        assertEquals(View.GONE, rows().get(0).findViewById(R.id.network_detailed_info).getVisibility());

        dialog.findViewById(R.id.detailed_networks_info_check_box).performClick();
        idle();
        // With only the 5 GHz access point left in the home group, the detailed BSSID shown for it
        // is that access point's.
        assertEquals("aa:00:00:00:00:02", text(rows().get(0), R.id.network_bssid));

        // A fresh AppSettings reads back what the dialog stored, so each change is persisted as
        // soon as it is made, not only when the dialog closes.
        final AppSettings stored = new AppSettings(app);
        assertEquals(AppSettings.SortOrder.BY_ALPHABET, stored.getSortOrder());
        assertEquals(AppSettings.Band.ONLY_5GHZ, stored.getBand());
        assertTrue(stored.isDetailedNetworksInfo());
    }

    @Test
    public void showsServiceLocationAndWifiMessages() {
        // With both location providers off and no service running, the service-off message takes
        // priority over the location message.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();
        final View message = view.findViewById(R.id.fragment_message_container);
        assertEquals(app.getString(R.string.message_service_off), text(message, R.id.message_text));
        assertEquals(View.GONE, view.findViewById(R.id.widgets_container).getVisibility());

        // Creating the service changes the message the fragment shows; the button container holds
        // the control offered for turning location on.
        Robolectric.buildService(MonitoringService.class).create();
        idle();
        assertEquals(app.getString(R.string.message_location_services_off), text(message, R.id.message_text));
        assertEquals(View.VISIBLE, message.findViewById(R.id.message_button_container).getVisibility());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This time no scan() call is made: the broadcast reaches the created service, which reads
        // the shadow's results and hands them on, and with GPS back on the message goes away.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertEquals(View.GONE, message.getVisibility());
        assertEquals("home cafe office", names());

        wifiManager.setWifiEnabled(false);
        // Turning Wi-Fi off and broadcasting the state change replaces the list with the Wi-Fi
        // disabled message.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.wifi_state_disabled), text(message, R.id.message_text));
    }
}
