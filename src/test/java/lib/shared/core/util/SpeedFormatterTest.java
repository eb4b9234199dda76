package lib.shared.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedFormatterTest {

    @Test
    public void bandsOfTheSpeedCharts() {
        assertEquals("", SpeedFormatter.format(-1));
        assertEquals("0", SpeedFormatter.format(0));
        assertEquals("99 bit/s", SpeedFormatter.format(99));
        assertEquals("9.5 kbit/s", SpeedFormatter.format(9_500));
        assertEquals("0.1 Mbit/s", SpeedFormatter.format(100_000));
        assertEquals("0.1 Gbit/s", SpeedFormatter.format(100_000_000));
        assertEquals("12 Gbit/s", SpeedFormatter.format(12_000_000_000L));
    }
}
