package monitor.wifi.core.data.channels;

import android.net.wifi.ScanResult;

import app.wifi.common.util.ChannelFormatter;
import lib.shared.core.wifi.ScanResultsHolder;
import monitor.wifi.core.data.listeners.ChannelDataListener;
import monitor.wifi.core.util.SsidColors;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns the latest scan results into channel chart data. While subscribed it hands its listener one
 * {@link ChannelScanResult} at once and one per scan; the band setting leaves the other band empty.
 */
public class ChannelPresenter implements ScanResultsHolder.ScanResultsListener {
    /**
     * The signal level, in dBm, at which each network's line starts and ends.
     */
    public static final float FLOOR_LEVEL = -100;

    private ScanResultsHolder scanResultsHolder;
    private ChannelDataListener<ChannelScanResult> listener;
    private AppSettings.Band band = AppSettings.Band.ALL_BANDS;

    public void init() {
        scanResultsHolder = MonitoringApplication.getScanResultsHolder();
    }

    public void release() {
        unsubscribe();
        scanResultsHolder = null;
    }

    public void subscribe(ChannelDataListener<ChannelScanResult> listener) {
        this.listener = listener;
        scanResultsHolder.addListener(this);
        onScanUpdated();
    }

    public void unsubscribe() {
        scanResultsHolder.removeListener(this);
        listener = null;
    }

    public void setBand(AppSettings.Band band) {
        this.band = band;
        if (listener != null) onScanUpdated();
    }

    @Override
    public void onScanUpdated() {
        final List<LineDataSet> sets2GHz = new ArrayList<>();
        final List<LineDataSet> sets5GHz = new ArrayList<>();
        final float[] extent2GHz = {Float.MAX_VALUE, -Float.MAX_VALUE};
        final float[] extent5GHz = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (ScanResult result : scanResultsHolder.getScanResults()) {
            final int channel = ChannelFormatter.frequencyToChannel(result.frequency);
            // 6 GHz networks have no chart here.
            if (channel == 0 || result.frequency > 5900) continue;
            final boolean is2GHz = result.frequency < 3000;
            if (!band.includes(result.frequency)) continue;

            // Channels are 5 MHz apart, so a network W MHz wide reaches W / 10 channels either side
            // of its centre: 2 for 20 MHz, 4 for 40, 8 for 80 (80+80: its first half alone), 16 for
            // 160. A wider network's centre is its centerFreq0's channel where that is set, else (and
            // for 20 MHz) its own channel.
            int centre = result.channelWidth == ScanResult.CHANNEL_WIDTH_20MHZ ? 0
                    : ChannelFormatter.frequencyToChannel(result.centerFreq0);
            if (centre == 0) centre = channel;
            final int reach = result.channelWidth == ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ ? 8 : 2 << result.channelWidth;

            // The line rises from the floor at the span's edges to the network's level at its centre.
            final LineDataSet set = new LineDataSet(Arrays.asList(new Entry(centre - reach, FLOOR_LEVEL),
                    new Entry(centre, result.level), new Entry(centre + reach, FLOOR_LEVEL)), result.SSID);
            set.setColor(SsidColors.getColor(result.SSID == null ? "" : result.SSID));
            (is2GHz ? sets2GHz : sets5GHz).add(set);
            final float[] extent = is2GHz ? extent2GHz : extent5GHz;
            extent[0] = Math.min(extent[0], centre - reach);
            extent[1] = Math.max(extent[1], centre + reach);
        }
        listener.onDataUpdate(new ChannelScanResult(new LineData(sets2GHz), extent2GHz,
                new LineData(sets5GHz), extent5GHz));
    }
}
