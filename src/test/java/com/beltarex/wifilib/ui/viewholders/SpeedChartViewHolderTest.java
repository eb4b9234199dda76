/*
 * Checks the speed chart's axis formatters. Speeds in bits per second get one unit per
 * thousandfold band, with one decimal below ten and none from ten up; 0 prints bare, and a
 * negative value prints nothing. Time-axis seconds are counted from AppTiming.startTimeMillis and
 * shown as local clock time.
 */
package com.beltarex.wifilib.ui.viewholders;

import static org.junit.Assert.assertEquals;

import monitor.wifi.core.AppTiming;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeedChartViewHolderTest {

    @Test
    public void formatsSpeedBandsAndSecondsSinceStartAsClockTime() {
        final SpeedChartViewHolder.SpeedValueFormatter speed = new SpeedChartViewHolder.SpeedValueFormatter();
        assertEquals("", speed.getFormattedValue(-1));
        assertEquals("0", speed.getFormattedValue(0));
        assertEquals("50 bit/s", speed.getFormattedValue(50));
        assertEquals("9.5 kbit/s", speed.getFormattedValue(9_500));
        assertEquals("45 kbit/s", speed.getFormattedValue(45_000));
        assertEquals("2.5 Mbit/s", speed.getFormattedValue(2_500_000));
        assertEquals("45 Mbit/s", speed.getFormattedValue(45_000_000));
        // A float literal is needed here because 2 500 000 000 is beyond the int range.
        assertEquals("2.5 Gbit/s", speed.getFormattedValue(2_500_000_000f));
        assertEquals("45 Gbit/s", speed.getFormattedValue(45_000_000_000f));

        // The expected text uses the same pattern and default locale, so the test holds in any
        // time zone; 90 seconds maps to the start time plus 90 000 ms.
        assertEquals(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(AppTiming.startTimeMillis + 90_000),
                new SpeedChartViewHolder.TimeValueFormatter().getFormattedValue(90));
    }
}
