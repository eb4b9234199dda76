package monitor.wifi.core.data.rssi;

import com.github.mikephil.charting.data.LineData;

import monitor.wifi.core.model.ScanResultList;

/**
 * What the signal-strength tab shows at one time: the chart's lines and the latest scan.
 */
public class RssiSnapshot {
    private final LineData lineData;
    private final ScanResultList scanResults;

    public RssiSnapshot(LineData lineData, ScanResultList scanResults) {
        this.lineData = lineData;
        this.scanResults = scanResults;
    }

    public LineData getLineData() {
        return lineData;
    }

    public ScanResultList getScanResults() {
        return scanResults;
    }
}
