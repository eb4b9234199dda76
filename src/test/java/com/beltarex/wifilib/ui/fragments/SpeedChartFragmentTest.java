/*
 * Robolectric tests for SpeedChartFragment, which shows upload and download speed as bar charts,
 * each section with its highest speed or, when nothing moved, a no-data message. The first test
 * drives the fragment through the shadow TrafficStats totals and one-second steps of the main
 * looper. The second calls onTrafficUpdated() directly with chosen times and upload values to
 * check which samples stay inside the 60-second span. Both tests use one fragment instance, held
 * in a field and attached by host().
 */
package com.beltarex.wifilib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;

import monitor.wifi.core.AppTiming;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedChartFragmentTest {
    private final SpeedChartFragment fragment = new SpeedChartFragment();

    private View host() {
        // each redraw's frame would move the simulated clock by the frame delay, so samples 1 s apart
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.requireView();
    }

    /**
     * TrafficStats reports running totals, so each call sets the new totals and moves looper time
     * on by one second for the fragment to take its next sample.
     */
    private static void nextSecond(int txBytes, int rxBytes) {
        ShadowTrafficStats.setTotalTxBytes(txBytes);
        ShadowTrafficStats.setTotalRxBytes(rxBytes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<Entry> bars(View section) {
        // Copies the entries of the first data set, so later chart updates don't change a list
        // already taken.
        return new ArrayList<>(((BarChart) section.findViewById(R.id.chart)).getData().getDataSets().get(0).getEntries());
    }

    private static List<Float> speeds(View section) {
        final List<Float> speeds = new ArrayList<>();
        for (Entry entry : bars(section)) {
            speeds.add(entry.getY());
        }
        return speeds;
    }

    private static String maxSpeed(View section) {
        return ((TextView) section.findViewById(R.id.max_speed_value)).getText().toString();
    }

    private static boolean noDataExchange(View section) {
        // No data means the message is visible and the maximum-speed container is gone; both must
        // hold.
        return section.findViewById(R.id.no_data_exchange_message).getVisibility() == View.VISIBLE
                && section.findViewById(R.id.max_speed_container).getVisibility() == View.GONE;
    }

    @Test
    public void showsTrafficSamplesAsBarsWithTheirMaximum() {
        // Totals are set before the fragment opens, so its first sample starts from 1 000 bytes up
        // and 5 000 bytes down.
        ShadowTrafficStats.setTotalTxBytes(1_000);
        ShadowTrafficStats.setTotalRxBytes(5_000);
        final View view = host();
        // the first sample is the monitor's baseline, then 1 000 and 2 000 bytes a second go up
        nextSecond(2_000, 5_000);
        nextSecond(4_000, 5_000);

        final View upload = view.findViewById(R.id.upload_section);
        final View download = view.findViewById(R.id.download_section);
        // Upload goes up by 1 000 and then 2 000 bytes each second: ×8 gives 8 000 and 16 000
        // bit/s, after the 0 of the baseline.
        assertEquals(Arrays.asList(0f, 8_000f, 16_000f), speeds(upload));
        assertEquals("16 kbit/s", maxSpeed(upload));
        assertEquals(false, noDataExchange(upload));
        // Download totals stay at 5 000, so every bar is 0 and the section shows its no-data
        // message.
        assertEquals(Arrays.asList(0f, 0f, 0f), speeds(download));
        assertEquals(true, noDataExchange(download));

        // Wi-Fi off: the message panel takes the charts' place
        final MonitoringApplication app = MonitoringApplication.getInstance();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.findViewById(R.id.widgets_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment_message_container).getVisibility());
        assertEquals(app.getString(R.string.wifi_state_disabled),
                ((TextView) view.findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void keepsTheSamplesOfTheSpanAndTheirMaximum() {
        final View upload = host().findViewById(R.id.upload_section);
        final long start = System.currentTimeMillis();

        // Here the upload value is passed straight in: the 1 000 000 at +1 s is 60 s old by +61 s
        // and so drops out.
        fragment.onTrafficUpdated(start + 1_000, 1_000_000, 0);
        fragment.onTrafficUpdated(start + 31_000, 8_000, 0);
        // the samples 60 s old or older (the monitor's first one too) fall out of the span
        fragment.onTrafficUpdated(start + 61_000, 0, 0);
        assertEquals(Arrays.asList(8_000f, 0f), speeds(upload));
        assertEquals("8.0 kbit/s", maxSpeed(upload));
        // x: seconds since the app started
        assertEquals((start + 61_000 - AppTiming.startTimeMillis) / 1000f, bars(upload).get(1).getX(), 0.01f);

        // At +91 s the 8 000 sample from +31 s is 60 s old and drops out, leaving two zeros and so
        // the no-data message.
        fragment.onTrafficUpdated(start + 91_000, 0, 0);
        assertEquals(Arrays.asList(0f, 0f), speeds(upload));
        assertEquals(true, noDataExchange(upload));
    }
}
