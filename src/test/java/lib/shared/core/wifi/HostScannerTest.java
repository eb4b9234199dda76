package lib.shared.core.wifi;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class HostScannerTest {

    /** The host range for an address and mask given as DhcpInfo gives them (little-endian). */
    private static String range(String address, String mask) throws Exception {
        final int[] range = HostScanner.hostRange(littleEndian(address), littleEndian(mask));
        return dotted(range[0]) + " - " + dotted(range[1]);
    }

    private static int littleEndian(String address) throws Exception {
        return ByteBuffer.wrap(InetAddress.getByName(address).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static String dotted(int address) throws Exception {
        return InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(address).array()).getHostAddress();
    }

    @Test
    public void rangeLeavesOutNetworkAndBroadcastAndStopsAtASlash24() throws Exception {
        assertEquals("192.168.1.1 - 192.168.1.254", range("192.168.1.77", "255.255.255.0"));
        assertEquals("172.16.0.5 - 172.16.0.6", range("172.16.0.6", "255.255.255.252"));
        assertEquals("10.0.0.9 - 10.0.0.14", range("10.0.0.13", "255.255.255.248"));
        // bigger subnets and a missing mask are cut to the /24 around the address
        assertEquals("10.0.5.1 - 10.0.5.254", range("10.0.5.9", "255.255.0.0"));
        assertEquals("10.0.5.1 - 10.0.5.254", range("10.0.5.9", "0.0.0.0"));
        // a /31 and a /32 have no network or broadcast address
        assertEquals("172.16.0.6 - 172.16.0.7", range("172.16.0.7", "255.255.255.254"));
        assertEquals("172.16.0.7 - 172.16.0.7", range("172.16.0.7", "255.255.255.255"));
    }
}
