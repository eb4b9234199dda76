/*
 * Checks ChannelsChartFragment hosted in a bare AppCompatActivity. With the service on, it shows
 * its widgets and puts each scanned network on the 2.4 GHz or 5 GHz chart at its channel and
 * level. The band picked in its settings dialog is saved, closes the dialog and hides the other
 * band's section. Its message text reports the service off, then location off, then Wi-Fi off as
 * the test changes each one. The GPS provider is enabled before each test, so location reads as
 * off only where a test turns its providers off.
 */
package com.beltarex.wifilib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.service.ServiceState;
import com.beltarex.wifimonitoring.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsChartFragmentTest {
    /**
     * JUnit builds a new instance for each test, so these fields are read again for every test.
     */
    private final MonitoringApplication app = MonitoringApplication.getInstance();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private View open() {
        final ChannelsChartFragment fragment = new ChannelsChartFragment();
        // commitNow attaches the fragment synchronously, and the idle runs what it posted before
        // the view is returned.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.requireView();
    }

    private static ScanResult network(String ssid, int frequency, int level) {
        final ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.frequency = frequency;
        result.level = level;
        return result;
    }

    /** Each line as "ssid channel level": its middle entry is the peak. */
    private static List<String> lines(View view, int section) {
        final List<String> lines = new ArrayList<>();
        for (LineDataSet set : ((LineChart) view.findViewById(section).findViewById(R.id.channel_chart)).getData().getDataSets()) {
            // Index 1 is the middle entry; x and y are cast to int for the string. Example:
            // network a at 2412 MHz and -40 dBm becomes "a 1 -40".
            lines.add(set.getLabel() + " " + (int) set.getEntries().get(1).getX() + " " + (int) set.getEntries().get(1).getY());
        }
        return lines;
    }

    @Test
    public void eachBandChartHoldsItsNetworksAtTheirChannelsAndLevels() {
        // Set before opening, so the fragment starts with its widgets visible rather than the
        // service-off message.
        app.setServiceState(ServiceState.ON);
        final View view = open();
        assertEquals(View.VISIBLE, view.findViewById(R.id.widgets_container).getVisibility());

        // No idle follows, so setting results on the holder must redraw both charts at once.
        MonitoringApplication.getScanResultsHolder().setScanResults(Arrays.asList(network("a", 2412, -40),
                network("b", 2437, -65), network("c", 5180, -50), network("d", 2462, -80), network("e", 5745, -70)));
        // Only 2412, 2437 and 2462 MHz land here, as channels 1, 6 and 11 in input order; 5180 and
        // 5745 MHz become channels 36 and 149 below.
        assertEquals(Arrays.asList("a 1 -40", "b 6 -65", "d 11 -80"), lines(view, R.id.band_section_2ghz));
        assertEquals(Arrays.asList("c 36 -50", "e 149 -70"), lines(view, R.id.band_section_5ghz));
    }

    @Test
    public void bandChosenInTheSettingsDialogHidesTheOtherSection() {
        final View view = open();
        // The floating button opens the dialog tagged ChannelChartSettingsDialog.
        view.findViewById(R.id.floating_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChannelChartSettingsDialog");

        dialog.requireView().findViewById(R.id.channel_band_5ghz).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppSettings.Band.ONLY_5GHZ, MonitoringApplication.getSettings().getBand());
        assertEquals(View.GONE, view.findViewById(R.id.band_section_2ghz).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.band_section_5ghz).getVisibility());
        // Picking a band also closes the dialog.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("ChannelChartSettingsDialog"));
    }

    @Test
    public void showsServiceLocationAndWifiOffMessages() {
        final View view = open();
        final TextView message = view.findViewById(R.id.message_text);
        // The service is never turned on in this test, so the message first reports it off and the
        // widgets are hidden.
        assertEquals(app.getString(R.string.message_service_off), message.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.widgets_container).getVisibility());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both the GPS and network providers are switched off for location to read as off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Turning the service on updates the message without an idle, now to location off.
        app.setServiceState(ServiceState.ON);
        assertEquals(app.getString(R.string.message_location_services_off), message.getText().toString());

        // setWifiEnabled alone does not reach the fragment; the broadcast and idle deliver the
        // change.
        wifiManager.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wifi_state_disabled), message.getText().toString());
    }
}
