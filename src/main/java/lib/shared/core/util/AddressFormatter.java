package lib.shared.core.util;

import android.text.format.Formatter;

/**
 * Formats an IPv4 address held in an int with its first octet in the lowest byte, as WifiInfo and
 * DhcpInfo give it: 0x0101A8C0 gives "192.168.1.1".
 */
public final class AddressFormatter {
    private AddressFormatter() {
    }

    @SuppressWarnings("deprecation")
    public static String format(int address) {
        return Formatter.formatIpAddress(address);
    }
}
