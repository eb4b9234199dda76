/*
 * Keeps one list of the latest results, never null, and calls every registered listener
 * synchronously right after replacing it, so a listener reads the new list through getScanResults
 * inside its callback.
 */
package lib.shared.core.wifi;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The latest Wi-Fi scan results, which the monitoring service hands in; its listeners hear each
 * update.
 */
public class ScanResultsHolder {
    public interface ScanResultsListener {
        void onScanUpdated();
    }

    private final List<ScanResultsListener> listeners = new ArrayList<>();
    private List<ScanResult> scanResults = Collections.emptyList();

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    public void setScanResults(List<ScanResult> results) {
        // The copy keeps later changes to the caller's list out of the holder, and null becomes an
        // empty list.
        scanResults = results == null ? Collections.<ScanResult>emptyList() : new ArrayList<>(results);
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without breaking the loop.
        for (ScanResultsListener listener : new ArrayList<>(listeners)) {
            listener.onScanUpdated();
        }
    }

    public void addListener(ScanResultsListener listener) {
        // A listener that is already registered is not added again, so it hears each update once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScanResultsListener listener) {
        listeners.remove(listener);
    }
}
