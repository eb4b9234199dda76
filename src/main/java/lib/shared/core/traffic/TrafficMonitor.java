package lib.shared.core.traffic;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import common.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples the device's traffic counters once a second while it has listeners, and hands each
 * listener the upload and download speed in bits per second.
 */
public class TrafficMonitor {
    public interface TrafficListener {
        void onTrafficUpdated(long now, long uploadSpeed, long downloadSpeed);
    }

    private static final long INTERVAL_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TrafficListener> listeners = new ArrayList<>();

    /**
     * On the monotonic clock, so the wall clock going back does not matter; 0 while there is no
     * usable previous sample.
     */
    private long lastTimestampMs;
    private long lastUploadBytes;
    private long lastDownloadBytes;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            sample();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public void addListener(TrafficListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            handler.post(sampler);
        }
    }

    public void removeListener(TrafficListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            handler.removeCallbacks(sampler);
            lastTimestampMs = 0;
        }
    }

    /**
     * Speeds from the change since the previous sample. An unreadable counter, a first sample or
     * no time step give zero speed and a new baseline; a counter that was reset gives zero for
     * that direction.
     */
    private void sample() {
        final long now = System.currentTimeMillis();
        final long timestampMs = SystemClock.elapsedRealtime();
        long uploadSpeed = 0;
        long downloadSpeed = 0;
        long uploadBytes = TrafficStats.UNSUPPORTED;
        long downloadBytes = TrafficStats.UNSUPPORTED;
        try {
            uploadBytes = TrafficStats.getTotalTxBytes();
            downloadBytes = TrafficStats.getTotalRxBytes();
        } catch (RuntimeException e) {
            Analytics.log("Exception while getting traffic stats: " + e.getMessage());
            Analytics.logException(e);
        }

        if (uploadBytes == TrafficStats.UNSUPPORTED || downloadBytes == TrafficStats.UNSUPPORTED) {
            // No baseline: the next readable sample starts a new one
            lastTimestampMs = 0;
        } else {
            final long diffMs = timestampMs - lastTimestampMs;
            if (lastTimestampMs != 0 && diffMs > 0) {
                // bytes * 1000 / ms = bytes per second; 8 bits a byte
                uploadSpeed = 8 * Math.max(0, (uploadBytes - lastUploadBytes) * 1000 / diffMs);
                downloadSpeed = 8 * Math.max(0, (downloadBytes - lastDownloadBytes) * 1000 / diffMs);
            }
            lastTimestampMs = timestampMs;
            lastUploadBytes = uploadBytes;
            lastDownloadBytes = downloadBytes;
        }

        for (TrafficListener listener : new ArrayList<>(listeners)) {
            listener.onTrafficUpdated(now, uploadSpeed, downloadSpeed);
        }
    }
}
