package app.wifi.common.util;

/**
 * Wi-Fi channel numbers from frequencies in MHz.
 */
public final class ChannelFormatter {
    private ChannelFormatter() {
    }

    /**
     * The channel number of a 2.4, 5 or 6 GHz frequency, or 0 when the frequency is none of them.
     */
    public static int frequencyToChannel(int frequency) {
        if (frequency == 2484) {
            return 14;
        }
        if (frequency >= 2412 && frequency <= 2472) {
            return (frequency - 2407) / 5;
        }
        if (frequency >= 5160 && frequency <= 5885) {
            return (frequency - 5000) / 5;
        }
        if (frequency >= 5955 && frequency <= 7115) {
            return (frequency - 5950) / 5;
        }
        return 0;
    }

    /**
     * The channel number as text, or "" when the frequency is not a known channel.
     */
    public static String formatChannel(int frequency) {
        final int channel = frequencyToChannel(frequency);
        return channel == 0 ? "" : String.valueOf(channel);
    }
}
