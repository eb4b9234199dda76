package lib.shared.core.wifi;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the hosts of a subnet that answer, one scan at a time, on a small thread pool. Results and
 * progress are posted to the main thread; those of a stopped scan are dropped.
 */
public class HostScanner {
    public interface Listener {
        /** name is null when the network gives the host no name. */
        void onHostFound(String address, String name);

        void onProgress(int done, int total);
    }

    private static final int TIMEOUT_MILLIS = 1000;
    private static final int THREADS = 32;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService pool;
    private int done;

    /**
     * The first and last address to scan (big-endian ints) from an address and netmask as DhcpInfo
     * gives them (little-endian ints). A subnet bigger than a /24, or no mask, is cut to the /24
     * around the address, so a scan asks 254 hosts at most.
     */
    static int[] hostRange(int dhcpAddress, int dhcpNetmask) {
        final int mask = Integer.reverseBytes(dhcpNetmask) | 0xFFFFFF00;
        final int network = Integer.reverseBytes(dhcpAddress) & mask;
        final int broadcast = network | ~mask;
        // A /31 or /32 has no network or broadcast address to leave out.
        return broadcast - network < 2 ? new int[]{network, broadcast} : new int[]{network + 1, broadcast - 1};
    }

    public boolean isScanning() {
        return pool != null;
    }

    /** Does nothing while a scan runs. */
    public void start(int dhcpAddress, int dhcpNetmask, Listener listener) {
        if (pool != null) return;
        final int[] range = hostRange(dhcpAddress, dhcpNetmask);
        final int total = range[1] - range[0] + 1;
        final ExecutorService scanPool = Executors.newFixedThreadPool(THREADS);
        pool = scanPool;
        done = 0;
        for (int i = 0; i < total; i++) {
            final byte[] address = ByteBuffer.allocate(4).putInt(range[0] + i).array();
            scanPool.execute(() -> {
                String found = null, name = null;
                try {
                    final InetAddress host = InetAddress.getByAddress(address);
                    if (host.isReachable(TIMEOUT_MILLIS)) {
                        found = host.getHostAddress();
                        name = host.getCanonicalHostName();
                    }
                } catch (IOException ignored) {
                    // counts as no answer
                }
                final String foundAddress = found;
                final String foundName = found != null && found.equals(name) ? null : name;
                handler.post(() -> {
                    if (pool != scanPool) return;
                    if (foundAddress != null) listener.onHostFound(foundAddress, foundName);
                    if (++done == total) stop();
                    listener.onProgress(done, total);
                });
            });
        }
    }

    public void stop() {
        if (pool == null) return;
        pool.shutdownNow();
        pool = null;
    }
}
