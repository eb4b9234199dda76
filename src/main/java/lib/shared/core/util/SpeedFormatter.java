package lib.shared.core.util;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

import java.util.Locale;

/**
 * Formats a speed in bits per second in the bands of the speed charts: 0 gives "0", 50 gives
 * "50 bit/s", 9 500 gives "9.5 kbit/s", 45 000 gives "45 kbit/s", 2 500 000 gives "2.5 Mbit/s",
 * 45 000 000 gives "45 Mbit/s", then Gbit/s the same way; a negative speed gives "".
 */
public final class SpeedFormatter {
    private SpeedFormatter() {
    }

    public static String format(long bitsPerSecond) {
        if (bitsPerSecond < 0) {
            return "";
        }
        if (bitsPerSecond == 0) {
            return "0";
        }
        final String unit = MonitoringApplication.getInstance().getString(R.string.bit_per_second);
        if (bitsPerSecond < 100) {
            return bitsPerSecond + " " + unit;
        }
        final int[] prefixes = {R.string.prefix_kilo, R.string.prefix_mega, R.string.prefix_giga};
        int band = bitsPerSecond < 100_000 ? 0 : bitsPerSecond < 100_000_000 ? 1 : 2;
        final double value = bitsPerSecond / Math.pow(1000, band + 1);
        return String.format(Locale.getDefault(), value < 10 ? "%.1f %s%s" : "%.0f %s%s", value,
                MonitoringApplication.getInstance().getString(prefixes[band]), unit);
    }
}
