package monitor.wifi.core.util;

/**
 * One colour per SSID, the same on every screen and every run; bright, for the dark theme.
 */
public final class SsidColors {
    private static final int[] COLORS = {
            0xFF4FC3F7, 0xFFFFB74D, 0xFF81C784, 0xFFE57373, 0xFFBA68C8,
            0xFFFFF176, 0xFF4DB6AC, 0xFFF06292, 0xFFA1887F, 0xFF90A4AE
    };

    private SsidColors() {
    }

    public static int getColor(String rawSsid) {
        return COLORS[(rawSsid.hashCode() & Integer.MAX_VALUE) % COLORS.length];
    }
}
