/*
 * Listens for Wi-Fi state, network state and supplicant state broadcasts through one receiver,
 * registered only while at least one listener is registered. Each broadcast calls every listener
 * in turn. The receiver and the posted calls both run on the main thread, which is the only thread
 * that touches the listener list.
 */
package lib.shared.core.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners, on the main thread, when the Wi-Fi state or the connection changes. A new
 * listener also hears once right after it registers, as a sticky broadcast would tell it.
 */
public class WifiStateMonitor {
    public interface WifiStateListener {
        void onWifiStateChanged();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WifiStateListener> listeners = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A copy is iterated so that a listener may remove itself or others during the call.
            for (WifiStateListener listener : new ArrayList<>(listeners)) {
                listener.onWifiStateChanged();
            }
        }
    };

    public WifiStateMonitor(Context context) {
        this.context = context;
    }

    public void addListener(WifiStateListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Only the first listener registers the receiver; it is unregistered below once the list
        // is empty again.
        if (listeners.size() == 1) {
            final IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
        }
        // The first call is posted rather than made here, so it arrives after addListener returns;
        // the check below skips it if removeListener ran in between.
        handler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onWifiStateChanged();
            }
        });
    }

    public void removeListener(WifiStateListener listener) {
        // remove returns false for a listener that is not registered, so removing one twice never
        // unregisters the receiver twice.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }
}
