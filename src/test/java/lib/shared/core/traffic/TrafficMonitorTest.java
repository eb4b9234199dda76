package lib.shared.core.traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorTest {
    private final List<long[]> samples = new ArrayList<>();

    private void nextSecond(int txBytes, int rxBytes) {
        ShadowTrafficStats.setTotalTxBytes(txBytes);
        ShadowTrafficStats.setTotalRxBytes(rxBytes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private long[] last() {
        return samples.get(samples.size() - 1);
    }

    @Test
    public void speedsInBitsPerSecondAndZeroOnTheErrorPaths() {
        final TrafficMonitor monitor = new TrafficMonitor();
        ShadowTrafficStats.setTotalTxBytes(1_000);
        ShadowTrafficStats.setTotalRxBytes(5_000);
        final TrafficMonitor.TrafficListener listener = (now, up, down) -> samples.add(new long[]{up, down});
        monitor.addListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // the first sample is only a baseline
        assertEquals(0, last()[0]);
        assertEquals(0, last()[1]);

        // 125 000 bytes up and 250 000 down in one second
        nextSecond(126_000, 255_000);
        assertEquals(1_000_000, last()[0]);
        assertEquals(2_000_000, last()[1]);

        // a counter reset gives zero for that direction
        nextSecond(100, 255_000 + 1_000);
        assertEquals(0, last()[0]);
        assertEquals(8_000, last()[1]);

        // an unreadable counter gives zero, and the next reading is a new baseline, not a jump
        nextSecond(-1, 300_000);
        assertEquals(0, last()[1]);
        nextSecond(200, 400_000);
        assertEquals(0, last()[0]);
        assertEquals(0, last()[1]);
        nextSecond(200, 400_125);
        assertEquals(1_000, last()[1]);

        // no sampling without listeners
        monitor.removeListener(listener);
        final int count = samples.size();
        nextSecond(300, 500_000);
        assertEquals(count, samples.size());
    }
}
