package monitor.wifi.core.model;

import android.net.wifi.ScanResult;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

import java.util.Collections;
import java.util.List;

/**
 * The access points of one scan, read by position.
 */
public class ScanResultList {
    private final List<ScanResult> scanResults;

    public ScanResultList() {
        this(Collections.<ScanResult>emptyList());
    }

    public ScanResultList(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    public int size() {
        return scanResults.size();
    }

    public String getBssid(int position) {
        return scanResults.get(position).BSSID;
    }

    /**
     * The SSID as scanned; "" for a hidden network.
     */
    public String getRawSsid(int position) {
        final String ssid = scanResults.get(position).SSID;
        return ssid == null ? "" : ssid;
    }

    /**
     * The SSID to show: a hidden network gets a label of its own.
     */
    public String getSsid(int position) {
        final String ssid = getRawSsid(position);
        return ssid.isEmpty() ? MonitoringApplication.getAppContext().getString(R.string.hidden_network) : ssid;
    }

    /**
     * The signal strength in dBm.
     */
    public int getLevel(int position) {
        return scanResults.get(position).level;
    }
}
