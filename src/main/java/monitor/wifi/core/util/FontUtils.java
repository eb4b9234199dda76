package monitor.wifi.core.util;

import android.graphics.Typeface;

/**
 * The typeface of the charts' labels.
 */
public final class FontUtils {
    private FontUtils() {
    }

    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }
}
