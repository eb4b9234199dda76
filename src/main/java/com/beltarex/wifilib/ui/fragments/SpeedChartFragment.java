/*
 * Keeps a rolling 60-second window of traffic samples and redraws it as two bar charts, upload and
 * download, on every sample that the TrafficMonitor delivers. Both monitors are listened to
 * between onStart and onStop. onStop also empties the charts, while the sample deque stays, so
 * after a restart the next sample redraws the kept window. onWifiStateChanged shows the charts
 * only while Wi-Fi is enabled and shows a state message otherwise.
 */
package com.beltarex.wifilib.ui.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import lib.shared.core.traffic.TrafficMonitor;
import lib.shared.core.wifi.WifiStateMonitor;
import monitor.wifi.core.AppTiming;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.ui.viewholders.MessageViewHolder;
import com.beltarex.wifilib.ui.viewholders.SpeedChartViewHolder;
import com.beltarex.wifimonitoring.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Upload and download speed over the last TIME_SPAN_SECONDS, one bar per traffic sample, or a
 * message in their place while Wi-Fi is not on. The traffic monitor samples whatever the
 * monitoring service's state, so this tab does not wait for the service.
 */
public class SpeedChartFragment extends Fragment
        implements TrafficMonitor.TrafficListener, WifiStateMonitor.WifiStateListener {

    /**
     * Also passed to each chart as its width, so the axis spans the same period that the deque
     * keeps.
     */
    static final int TIME_SPAN_SECONDS = 60;

    /**
     * {time in ms, upload, download} of each sample within the span, oldest first; kept while the
     * view is gone.
     */
    private final ArrayDeque<long[]> samples = new ArrayDeque<>();

    private View widgetsContainer;
    private MessageViewHolder messageViewHolder;
    private SpeedChartViewHolder uploadChart;
    private SpeedChartViewHolder downloadChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chart_speed, container, false);
        widgetsContainer = view.findViewById(R.id.widgets_container);
        messageViewHolder = new MessageViewHolder(view.findViewById(R.id.fragment_message_container));
        uploadChart = new SpeedChartViewHolder(view.findViewById(R.id.upload_section),
                getString(R.string.speed_section_header_upload));
        downloadChart = new SpeedChartViewHolder(view.findViewById(R.id.download_section),
                getString(R.string.speed_section_header_download));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        messageViewHolder.release();
        uploadChart.unbind();
        downloadChart.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening starts in onStart and ends in onStop, before onDestroyView releases the
        // holders that the callbacks update.
        MonitoringApplication.getTrafficMonitor().addListener(this);
        MonitoringApplication.getWifiStateMonitor().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MonitoringApplication.getWifiStateMonitor().removeListener(this);
        MonitoringApplication.getTrafficMonitor().removeListener(this);
        // Only the charts are emptied; samples survive and are trimmed by the next update.
        uploadChart.clearChart();
        downloadChart.clearChart();
    }

    @Override
    public void onTrafficUpdated(long now, long uploadSpeed, long downloadSpeed) {
        samples.addLast(new long[]{now, uploadSpeed, downloadSpeed});
        // The loop never empties the deque, because the sample just added has time now, which is
        // above the cutoff. With now at 100000 the cutoff is 40000, so a sample at 40000 is
        // removed and one at 40001 stays.
        while (samples.getFirst()[0] <= now - TIME_SPAN_SECONDS * 1000L) {
            samples.removeFirst();
        }
        // Index 1 of each sample is upload and index 2 is download.
        showSamples(uploadChart, 1, R.color.colorAccent);
        showSamples(downloadChart, 2, R.color.colorPrimary);
    }

    /**
     * Bars at seconds since AppTiming.startTimeMillis, the x values the holder's axis uses.
     */
    private void showSamples(SpeedChartViewHolder chart, int index, int colorResId) {
        final List<BarEntry> entries = new ArrayList<>();
        long maxSpeed = 0;
        for (long[] sample : samples) {
            // x is in seconds since app start, so a sample 5500 ms after startTimeMillis lands at
            // 5.5; y is the raw speed.
            entries.add(new BarEntry((sample[0] - AppTiming.startTimeMillis) / 1000f, sample[index]));
            maxSpeed = Math.max(maxSpeed, sample[index]);
        }
        final BarDataSet dataSet = new BarDataSet(entries, null);
        dataSet.setColor(ContextCompat.getColor(requireContext(), colorResId));
        // The maximum is capped at Integer.MAX_VALUE, so the int cast cannot wrap on very large
        // speeds.
        chart.showData(new BarData(Collections.singletonList(dataSet)), TIME_SPAN_SECONDS,
                (int) Math.min(maxSpeed, Integer.MAX_VALUE));
    }

    /**
     * The Wi-Fi messages of the other chart tabs; from API 29 apps cannot turn Wi-Fi on, so no button.
     */
    @Override
    public void onWifiStateChanged() {
        final WifiManager wifiManager =
                (WifiManager) MonitoringApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        final int wifiState = wifiManager.getWifiState();
        // Only the enabled state is checked here; whether Wi-Fi is connected is not.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            messageViewHolder.hide();
            widgetsContainer.setVisibility(View.VISIBLE);
            return;
        }
        messageViewHolder.showWifiStateMessage(wifiState);
        widgetsContainer.setVisibility(View.GONE);
    }
}
