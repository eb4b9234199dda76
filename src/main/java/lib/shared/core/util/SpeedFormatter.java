package lib.shared.core.util;

import com.beltarex.wifilib.ui.viewholders.SpeedChartViewHolder;

/**
 * Formats a speed in bits per second in the bands of the speed charts (their axis formatter).
 */
public final class SpeedFormatter {
    private static final SpeedChartViewHolder.SpeedValueFormatter formatter =
            new SpeedChartViewHolder.SpeedValueFormatter();

    private SpeedFormatter() {
    }

    public static String format(long bitsPerSecond) {
        return formatter.getFormattedValue(bitsPerSecond);
    }
}
