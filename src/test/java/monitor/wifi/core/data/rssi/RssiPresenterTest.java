/*
 * Drives RssiPresenter with scans pushed into the application's ScanResultsHolder and checks the
 * snapshots handed to the subscriber. The first test covers which scans stay inside the time
 * window and that a new subscription starts an empty chart. The second covers excluded SSIDs,
 * which lose their line but stay in the scan list, and the networks option, which gives one line
 * per SSID.
 */
package monitor.wifi.core.data.rssi;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import monitor.wifi.core.AppTiming;

@RunWith(RobolectricTestRunner.class)
public class RssiPresenterTest {
    /**
     * The latest snapshot delivered; snapshots counts every delivery.
     */
    private RssiSnapshot snapshot;
    private int snapshots;
    private final RssiPresenter presenter = new RssiPresenter();

    // a scan that many seconds after the one before (the start time moves back instead): home on
    // 01 and 03, cafe on 02, a hidden network on 04, each weaker by its number
    private static void scanAfter(int seconds, String ssid, int level) {
        AppTiming.startTimeMillis -= seconds * 1000L;
        final List<ScanResult> results = new ArrayList<>();
        for (String bssid : new String[]{"01", "02", "03", "04"}) {
            final ScanResult result = new ScanResult();
            result.SSID = bssid.equals("04") ? null : bssid.equals("02") ? "cafe" : ssid;
            result.BSSID = bssid;
            // Each access point's level is the scan level minus its number, so a scan at -40 gives
            // 01 at -41 and 04 at -44.
            result.level = level - Integer.parseInt(bssid);
            results.add(result);
        }
        MonitoringApplication.getScanResultsHolder().setScanResults(results);
    }

    private List<Float> levels(int line) {
        final List<Float> levels = new ArrayList<>();
        for (Entry entry : snapshot.getLineData().getDataSets().get(line).getEntries()) {
            levels.add(entry.getY());
        }
        return levels;
    }

    private void subscribe() {
        presenter.subscribe(data -> {
            snapshot = data;
            snapshots++;
        });
    }

    @Test
    public void keepsTheScansOfTheTimeWindowWhileSubscribed() {
        presenter.init();
        scanAfter(0, "home", -40);
        subscribe();
        scanAfter(0, "home", -50);
        scanAfter(40, "home", -60);
        scanAfter(30, "home", -70);
        // With scans 70, 30 and 0 seconds old, the 70-second one (-51) is dropped and the
        // 30-second one (-61) kept. So the default window holds at least 30 seconds and less than
        // 70. The scan before subscribing is not in the chart either.
        assertEquals(Arrays.asList(-61f, -71f), levels(0));
        final List<Entry> entries = snapshot.getLineData().getDataSets().get(0).getEntries();
        // The x values are seconds, so the gap between the last two scans is 30, within half a
        // second.
        assertEquals(30f, entries.get(1).getX() - entries.get(0).getX(), 0.5);

        // the window is read on each scan
        MonitoringApplication.getSettings().setRssiChartTimeWindow(20);
        // With a 20-second window, the previous scan, now 25 seconds old, drops out and only -81
        // remains.
        scanAfter(25, "home", -80);
        assertEquals(Arrays.asList(-81f), levels(0));

        // a new subscription starts a new chart; nothing is handed on while unsubscribed
        presenter.unsubscribe();
        scanAfter(1, "home", -85);
        subscribe();
        scanAfter(1, "home", -90);
        assertEquals(Arrays.asList(-91f), levels(0));
        // Five deliveries, one per scan while subscribed: subscribing sends nothing, and the -85
        // scan made while unsubscribed is not handed on.
        assertEquals(5, snapshots);
        presenter.release();
    }

    @Test
    public void leavesExcludedSsidsOutOfTheLinesButNotTheLegend() {
        presenter.init();
        subscribe();
        // The exclusion is set before the scans, so it takes effect on the next scan.
        MonitoringApplication.getSettings().setExcludedSsids(Arrays.asList("cafe"));
        scanAfter(0, "home", -50);
        scanAfter(5, "home", -60);

        final List<LineDataSet> lines = snapshot.getLineData().getDataSets();
        // The cafe access point 02 has no line, while home's 01 and 03 and the hidden 04 do.
        assertEquals(Arrays.asList("01", "03", "04"),
                Arrays.asList(lines.get(0).getLabel(), lines.get(1).getLabel(), lines.get(2).getLabel()));
        // 01 and 03 share an SSID and therefore a colour.
        assertEquals(lines.get(0).getColor(), lines.get(1).getColor());
        // The scan list still holds all four access points, cafe included.
        assertEquals(4, snapshot.getScanResults().size());
        assertEquals("(hidden network)", snapshot.getScanResults().getSsid(3));

        // one line per network follows its strongest access point
        presenter.setDisplayOption(AppSettings.RssiChartDisplayOption.NETWORKS);
        // Switching the option rebuilds the chart from the kept scans without a new scan: one line
        // for home and one for the hidden network.
        assertEquals(2, snapshot.getLineData().getDataSets().size());
        // Home's strongest access point is 01 (-51 against 03's -53), and the hidden network's
        // only one is 04 (-54, then -64).
        assertEquals(Arrays.asList(-51f, -61f), levels(0));
        assertEquals(Arrays.asList(-54f, -64f), levels(1));
        presenter.release();
    }
}
