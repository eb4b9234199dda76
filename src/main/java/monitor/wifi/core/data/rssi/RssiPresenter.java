package monitor.wifi.core.data.rssi;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import lib.shared.core.wifi.ScanResultsHolder;
import monitor.wifi.core.AppTiming;
import monitor.wifi.core.data.listeners.ChannelDataListener;
import monitor.wifi.core.model.ScanResultList;
import monitor.wifi.core.util.SsidColors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each access point's signal strength over the chart's time window while a listener is
 * subscribed, and hands it a snapshot on each scan and on each change of the options.
 */
public class RssiPresenter implements ScanResultsHolder.ScanResultsListener {
    /**
     * One scan; time is in seconds since AppTiming.startTimeMillis.
     */
    private static class Sample {
        final float time;
        final ScanResultList scanResults;

        Sample(float time, ScanResultList scanResults) {
            this.time = time;
            this.scanResults = scanResults;
        }
    }

    private List<Sample> samples;
    private ChannelDataListener<RssiSnapshot> listener;
    private AppSettings.RssiChartDisplayOption displayOption = AppSettings.RssiChartDisplayOption.ACCESS_POINTS;
    private AppSettings.RssiChartLineOption lineOption = AppSettings.RssiChartLineOption.STRAIGHT;

    public void init() {
        samples = new ArrayList<>();
    }

    public void release() {
        unsubscribe();
        samples = null;
    }

    /**
     * Starts keeping the scans that follow; subscribing again only changes the listener.
     */
    public void subscribe(ChannelDataListener<RssiSnapshot> listener) {
        this.listener = listener;
        MonitoringApplication.getScanResultsHolder().addListener(this);
    }

    /**
     * Stops and forgets what was kept, so the next subscription starts a new chart.
     */
    public void unsubscribe() {
        MonitoringApplication.getScanResultsHolder().removeListener(this);
        listener = null;
        samples.clear();
    }

    public void setDisplayOption(AppSettings.RssiChartDisplayOption displayOption) {
        this.displayOption = displayOption;
        publish();
    }

    public void setLineOption(AppSettings.RssiChartLineOption lineOption) {
        this.lineOption = lineOption;
        publish();
    }

    /**
     * Keeps the new scan and drops the ones older than the time window.
     */
    @Override
    public void onScanUpdated() {
        final float now = (System.currentTimeMillis() - AppTiming.startTimeMillis) / 1000f;
        samples.add(new Sample(now, new ScanResultList(MonitoringApplication.getScanResultsHolder().getScanResults())));

        final float windowStart = now - MonitoringApplication.getSettings().getRssiChartTimeWindow();
        while (samples.get(0).time < windowStart) {
            samples.remove(0);
        }
        publish();
    }

    /**
     * One line per access point or network, leaving out excluded SSIDs; a network's line follows
     * its strongest access point in each scan.
     */
    private void publish() {
        if (listener == null || samples.isEmpty()) {
            return;
        }
        final List<String> excludedSsids = MonitoringApplication.getSettings().getExcludedSsids();
        final Map<String, List<Entry>> lines = new LinkedHashMap<>();
        final Map<String, String> lineSsids = new LinkedHashMap<>();

        for (Sample sample : samples) {
            final Map<String, Integer> levels = new LinkedHashMap<>();
            for (int i = 0; i < sample.scanResults.size(); i++) {
                final String ssid = sample.scanResults.getRawSsid(i);
                if (excludedSsids.contains(ssid)) {
                    continue;
                }
                final String key = displayOption == AppSettings.RssiChartDisplayOption.NETWORKS
                        ? ssid : sample.scanResults.getBssid(i);
                final Integer level = levels.get(key);
                if (level == null || level < sample.scanResults.getLevel(i)) {
                    levels.put(key, sample.scanResults.getLevel(i));
                }
                lineSsids.put(key, ssid);
            }
            for (Map.Entry<String, Integer> level : levels.entrySet()) {
                if (!lines.containsKey(level.getKey())) {
                    lines.put(level.getKey(), new ArrayList<Entry>());
                }
                lines.get(level.getKey()).add(new Entry(sample.time, level.getValue()));
            }
        }

        final List<LineDataSet> dataSets = new ArrayList<>();
        for (Map.Entry<String, List<Entry>> line : lines.entrySet()) {
            final LineDataSet dataSet = new LineDataSet(line.getValue(), line.getKey());
            dataSet.setColor(SsidColors.getColor(lineSsids.get(line.getKey())));
            dataSet.setMode(lineOption == AppSettings.RssiChartLineOption.SMOOTH
                    ? LineDataSet.Mode.CUBIC_BEZIER : LineDataSet.Mode.LINEAR);
            dataSets.add(dataSet);
        }
        listener.onDataUpdate(new RssiSnapshot(new LineData(dataSets), samples.get(samples.size() - 1).scanResults));
    }
}
