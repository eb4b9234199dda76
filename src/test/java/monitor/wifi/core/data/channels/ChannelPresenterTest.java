/*
 * Pushes scan results into the application's ScanResultsHolder and checks the chart data that
 * ChannelPresenter hands its subscriber. Each network becomes a line from its left edge through
 * its centre channel to its right edge, split into 2.4 GHz and 5 GHz data. The test also checks
 * band filtering and that nothing is delivered after unsubscribe.
 */
package monitor.wifi.core.data.channels;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelPresenterTest {

    /**
     * A centreFreq0 of 0 gives no centre, and the 5745 case below shows the line is then centred
     * on the primary channel.
     */
    private static ScanResult network(int frequency, int width, int centerFreq0) {
        final ScanResult result = new ScanResult();
        result.SSID = "n" + frequency;
        result.frequency = frequency;
        result.channelWidth = width;
        result.centerFreq0 = centerFreq0;
        result.level = -50;
        return result;
    }

    /** Each line as its three channels: left edge, peak, right edge. */
    private static List<String> spans(LineData data) {
        final List<String> spans = new ArrayList<>();
        for (LineDataSet set : data.getDataSets()) {
            final List<Entry> entries = set.getEntries();
            // Only the first three entries of each line are read, as left edge, peak and right
            // edge.
            spans.add((int) entries.get(0).getX() + " " + (int) entries.get(1).getX() + " " + (int) entries.get(2).getX());
        }
        return spans;
    }

    @Test
    public void eachNetworkSpansItsWidthAroundItsCentreChannelInItsBand() {
        final ChannelScanResult[] last = {null};
        final ChannelPresenter presenter = new ChannelPresenter();
        presenter.init();
        MonitoringApplication.getScanResultsHolder().setScanResults(Arrays.asList(
                network(2437, ScanResult.CHANNEL_WIDTH_20MHZ, 0),
                network(2412, ScanResult.CHANNEL_WIDTH_40MHZ, 2422),
                network(5180, ScanResult.CHANNEL_WIDTH_80MHZ, 5210),
                network(5500, ScanResult.CHANNEL_WIDTH_160MHZ, 5570),
                network(5745, ScanResult.CHANNEL_WIDTH_80MHZ, 0),
                network(5955, ScanResult.CHANNEL_WIDTH_20MHZ, 0)));
        // Results were set before subscribing, yet last[0] is filled with no further scan, so
        // subscribing must deliver the current data.
        presenter.subscribe(data -> last[0] = data);

        // Each line reaches width / 10 channels either side of centre. For 2437 MHz at 20 MHz this
        // gives 6 ± 2, so 4 6 8. For 2412 MHz at 40 MHz it is centred on 2422 MHz, which is
        // channel 3, giving -1 3 7.
        assertEquals(Arrays.asList("4 6 8", "-1 3 7"), spans(last[0].getData2GHz()));
        // 5210 MHz is channel 42 ± 8, 5570 MHz is 114 ± 16, and 5745 MHz with no centre is 149 ±
        // 8. The 5955 MHz network appears in neither list.
        assertEquals(Arrays.asList("34 42 50", "98 114 130", "141 149 157"), spans(last[0].getData5GHz()));
        // The 2.4 GHz extent starts at the 40 MHz line's left edge, -1, not at channel 1.
        assertEquals(-1, last[0].getChannelExtent2GHz()[0], 0);
        assertEquals(157, last[0].getChannelExtent5GHz()[1], 0);

        // Changing the band delivers new data at once, with no new scan.
        presenter.setBand(AppSettings.Band.ONLY_2GHZ);
        assertEquals(2, last[0].getData2GHz().getDataSets().size());
        assertEquals(0, last[0].getData5GHz().getDataSets().size());

        presenter.unsubscribe();
        last[0] = null;
        // After unsubscribe, even a new set of results reaches no subscriber.
        MonitoringApplication.getScanResultsHolder().setScanResults(null);
        assertEquals(null, last[0]);
    }
}
