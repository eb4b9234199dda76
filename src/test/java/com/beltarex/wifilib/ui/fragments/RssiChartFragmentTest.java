/*
 * Robolectric tests for RssiChartFragment, which plots received signal strength over time as one
 * chart line per access point or per network, with a legend of networks beside it. Tests that need
 * data first create a MonitoringService. scan() then changes the shadow scan results and
 * broadcasts SCAN_RESULTS_AVAILABLE_ACTION so the service passes them on to the fragment. The
 * tests read the fragment's chart, legend, containers and floating button fields directly, and
 * check what the settings dialog and legend taps change and what AppSettings keeps afterwards.
 */
package com.beltarex.wifilib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.service.MonitoringService;
import com.beltarex.wifilib.service.ServiceState;
import com.beltarex.wifimonitoring.R;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RssiChartFragmentTest {
    /**
     * The application is the MonitoringApplication singleton, so service state and settings set
     * through it are the ones the fragment reads.
     */
    private final MonitoringApplication app = MonitoringApplication.getInstance();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void setUp() {
        // The connection is to "home" with BSSID "01", which the legend test expects to be marked
        // as the connected network.
        wifiManager.setWifiEnabled(true);
        final WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("01");
        shadowOf(wifiManager).setConnectionInfo(info);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Each call builds a new activity and fragment, so calling it a second time in a test
     * simulates reopening the screen while the service created earlier keeps running.
     */
    private static RssiChartFragment open() {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final RssiChartFragment fragment = new RssiChartFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static ScanResult ap(String ssid, String bssid, int level) {
        final ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    // a scan as the monitoring service hands it on; then the legend is laid out
    private void scan(RssiChartFragment fragment, ScanResult... results) throws InterruptedException {
        // The real 20 ms sleep separates consecutive scans in wall-clock time, so each scan's
        // points get a later time on the chart than the previous scan's.
        Thread.sleep(20);
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out the legend at a fixed 480 × 800 gives it child rows for row()
        // and shown() to find.
        fragment.legend.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        fragment.legend.layout(0, 0, 480, 800);
    }

    private static View row(RssiChartFragment fragment, String ssid) {
        for (int i = 0; i < fragment.legend.getChildCount(); i++) {
            final View row = fragment.legend.getChildAt(i);
            if (((TextView) row.findViewById(R.id.list_item_ssid)).getText().toString().equals(ssid)) {
                return row;
            }
        }
        // A missing row fails the test with the SSID in the message, rather than a null pointer
        // later on.
        throw new AssertionError("no legend row " + ssid);
    }

    private static boolean shown(RssiChartFragment fragment, String ssid) {
        return ((CheckBox) row(fragment, ssid).findViewById(R.id.list_item_visibility)).isChecked();
    }

    /**
     * Collects the data set labels in chart order; these are BSSIDs per access point by default,
     * and SSIDs once the networks display option is chosen.
     */
    private static List<String> lines(RssiChartFragment fragment) {
        final List<String> labels = new ArrayList<>();
        for (LineDataSet set : fragment.chart.getData().getDataSets()) {
            labels.add(set.getLabel());
        }
        return labels;
    }

    @Test
    public void showsTheServiceOffMessageWhenItOpensAndTheChartOnceTheServiceIsOn() {
        final RssiChartFragment fragment = open();
        assertEquals(View.GONE, fragment.widgetsContainer.getVisibility());
        assertEquals(app.getString(R.string.message_service_off),
                ((TextView) fragment.messageContainer.findViewById(R.id.message_text)).getText().toString());

        // No looper idle comes between setting the state and the checks, so the fragment must
        // switch its containers synchronously when the state changes.
        app.setServiceState(ServiceState.ON);
        assertEquals(View.GONE, fragment.messageContainer.getVisibility());
        assertEquals(View.VISIBLE, fragment.widgetsContainer.getVisibility());
    }

    @Test
    public void withLocationServicesOffItShowsTheirMessageAndDrawsNoLines() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildService(MonitoringService.class).create();
        final RssiChartFragment fragment = open();
        scan(fragment, ap("home", "01", -50));
        assertEquals(app.getString(R.string.message_location_services_off),
                ((TextView) fragment.messageContainer.findViewById(R.id.message_text)).getText().toString());
        // A scan with location services off adds no data to the chart at all; getData() stays
        // null.
        assertNull(fragment.chart.getData());
    }

    @Test
    public void chartHoldsALinePerAccessPointAndTheLegendMarksTheConnectedNetwork() throws Exception {
        Robolectric.buildService(MonitoringService.class).create();
        final RssiChartFragment fragment = open();
        // Two scans of two access points: the home line gets -50 then -55, and cafe gets -70 then
        // -75.
        scan(fragment, ap("home", "01", -50), ap("cafe", "02", -70));
        scan(fragment, ap("home", "01", -55), ap("cafe", "02", -75));

        assertEquals(Arrays.asList("01", "02"), lines(fragment));
        final List<Entry> home = fragment.chart.getData().getDataSets().get(0).getEntries();
        assertEquals(-50f, home.get(0).getY(), 0);
        assertEquals(-55f, home.get(1).getY(), 0);
        final XAxis xAxis = fragment.chart.getXAxis();
        // The default x range spans 60 seconds.
        assertEquals(60f, xAxis.getAxisMaximum() - xAxis.getAxisMinimum(), 0.01);
        // the time axis reads as the clock
        final String label = xAxis.getValueFormatter().getFormattedValue(xAxis.getAxisMaximum());
        final SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        final long now = System.currentTimeMillis();
        // The right edge of the axis is labelled with the current time; the second before is also
        // accepted in case a second boundary passed between the chart update and this check.
        assertTrue(label, label.equals(clock.format(now)) || label.equals(clock.format(now - 1000)));

        // The connected network's legend row gets a bold SSID and its own background colour.
        assertEquals(Typeface.BOLD, ((TextView) row(fragment, "home").findViewById(R.id.list_item_ssid)).getTypeface().getStyle());
        assertEquals(app.getColor(R.color.scanResultColorContainerConnectedNetwork),
                ((ColorDrawable) row(fragment, "home").getBackground()).getColor());
    }

    @Test
    public void tappingALegendRowHidesItsNetworkAndTheChoiceOutlivesARestart() throws Exception {
        Robolectric.buildService(MonitoringService.class).create();
        final RssiChartFragment fragment = open();
        scan(fragment, ap("home", "01", -50), ap("cafe", "02", -70));

        // Tapping a row unchecks its visibility box, and from the next scan on the hidden network
        // gets no line.
        row(fragment, "cafe").performClick();
        assertFalse(shown(fragment, "cafe"));
        scan(fragment, ap("home", "01", -52), ap("cafe", "02", -72));
        assertEquals(Arrays.asList("01"), lines(fragment));

        final RssiChartFragment reopened = open();
        scan(reopened, ap("home", "01", -52), ap("cafe", "02", -72));
        // The reopened fragment still hides cafe, so the choice is stored outside the fragment
        // instance.
        assertEquals(Arrays.asList("01"), lines(reopened));
        assertFalse(shown(reopened, "cafe"));

        row(reopened, "cafe").performClick();
        // A second tap on the same row shows the network again.
        assertTrue(shown(reopened, "cafe"));
    }

    @Test
    public void theSettingsDialogsOptionsChangeTheChart() throws Exception {
        Robolectric.buildService(MonitoringService.class).create();
        final RssiChartFragment fragment = open();
        // Two home access points plus cafe give three lines, one per BSSID.
        scan(fragment, ap("home", "01", -50), ap("home", "03", -60), ap("cafe", "02", -70));
        assertEquals(3, lines(fragment).size());

        fragment.floatingActionButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View dialog = fragment.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("RssiChartSettingsDialog").requireView();
        dialog.findViewById(R.id.display_option_networks).performClick();
        // In networks mode the lines are keyed by SSID, so home's two access points merge into a
        // single line.
        assertEquals(Arrays.asList("home", "cafe"), lines(fragment));
        // Home's first point is -50, the stronger of its two readings (-50 and -60).
        assertEquals(-50f, fragment.chart.getData().getDataSets().get(0).getEntries().get(0).getY(), 0);

        // Dialog options take effect at once, with no looper idle needed; the smooth option
        // switches the lines to cubic Bézier mode.
        dialog.findViewById(R.id.line_option_smooth).performClick();
        assertEquals(LineDataSet.Mode.CUBIC_BEZIER, fragment.chart.getData().getDataSets().get(0).getMode());

        dialog.findViewById(R.id.time_window_300).performClick();
        assertEquals(300f, fragment.chart.getXAxis().getAxisMaximum() - fragment.chart.getXAxis().getAxisMinimum(), 0.01);
        // The display option chosen in the dialog is stored in AppSettings.
        assertEquals(AppSettings.RssiChartDisplayOption.NETWORKS, new AppSettings(app).getRssiChartDisplayOption());
    }
}
