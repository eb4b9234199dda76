package monitor.wifi.core;

/**
 * When the application started; the charts' x values are seconds since then.
 */
public final class AppTiming {
    public static long startTimeMillis = System.currentTimeMillis();

    private AppTiming() {
    }
}
