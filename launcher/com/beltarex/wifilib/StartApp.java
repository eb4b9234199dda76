/*
 * Fakes a Wi-Fi device from a properties file, then drives the app's launcher activity through
 * what a user would do, all on Robolectric's main looper. playDevice has to run before the
 * activity is built, because the main screen reads the Wi-Fi manager's state when it is created.
 * The service that the toggle asks for is built by hand from the start intent Robolectric
 * recorded. The tab loop then moves the wall clock and the looper clock forward together, feeding
 * traffic totals and scan broadcasts along the way, and collectTexts and screenshot record each
 * tab.
 */
package com.beltarex.wifilib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.beltarex.wifilib.service.MonitoringService;
import com.beltarex.wifimonitoring.R;
import com.google.android.material.tabs.TabLayout;

import externalip.ExternalIpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the app under Robolectric, the Android host here: it plays the device from an input file
 * (-Ddevice=..., default launcher/device.properties), launches the launcher activity, turns
 * monitoring on, then shows each tab for a few real seconds: it prints the tab's texts and saves a
 * screenshot of it in target/screenshots. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /** How long each tab is shown, and how often a scan finishes meanwhile, in seconds. */
    private static final int TAB_SECONDS = 6;
    /**
     * With 6 and 2, a scan broadcast goes out at seconds 0, 2 and 4 of every tab, so three per
     * tab.
     */
    private static final int SCAN_SECONDS = 2;

    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        final Properties device = new Properties();
        // A missing device file throws FileNotFoundException and ends the run before anything
        // starts.
        try (FileReader reader = new FileReader(System.getProperty("device", "launcher/device.properties"))) {
            device.load(reader);
        }
        playDevice(device);
        // the external-IP services, played by their stand-in on this machine (needs port 443)
        try {
            // A failure is only printed, so the run goes on without it.
            ExternalIpServer.start(443, "target/external-ip.p12", "changeit");
        } catch (Exception e) {
            System.out.println("external-IP stand-in not started: " + e);
        }

        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the manifest's launcher activity, whose class is loaded by name;
        // setup() runs it through create, start, resume and visible. The cast requires a
        // FragmentActivity, because the page lookup below goes through getSupportFragmentManager.
        final FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        settle();

        // the user taps the monitoring toggle; the host starts the service the app asked for
        activity.findViewById(R.id.toggle_button).performClick();
        // Robolectric only records a started service, it doesn't run it; null means the click
        // started none, and then no service is built and no scan is broadcast.
        final Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            // create() runs onCreate, which registers the scan receiver, posts the first scan and
            // sets the service state ON; startCommand then delivers start id 1.
            Robolectric.buildService(MonitoringService.class, service).create().startCommand(0, 1);
            // Sent now so that the receiver fills the scan results holder at once, rather than at
            // the tab loop's first broadcast.
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        settle();

        // These are running totals over all tabs, because the counters are cumulative: with
        // uploadBytesPerSecond=1000, tab 0 ends at 6000 sent bytes and tab 1 at 12000.
        int sentBytes = 0;
        int receivedBytes = 0;
        final TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            settle();
            // a few seconds of traffic go by, with a finished scan every SCAN_SECONDS
            for (int second = 0; second < TAB_SECONDS; second++) {
                if (second % SCAN_SECONDS == 0) {
                    app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                }
                // A missing rate counts as 0 bytes a second, so that counter stays flat.
                sentBytes += Integer.parseInt(device.getProperty("uploadBytesPerSecond", "0"));
                receivedBytes += Integer.parseInt(device.getProperty("downloadBytesPerSecond", "0"));
                // The totals are set before the clocks move, so anything that runs during
                // passSecond sees the new values.
                ShadowTrafficStats.setTotalTxBytes(sentBytes);
                ShadowTrafficStats.setTotalRxBytes(receivedBytes);
                passSecond();
            }
            final List<String> texts = new ArrayList<>();
            // FragmentPagerAdapter tags each page's fragment with the pager's id and the position
            collectTexts(activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView(), texts);
            System.out.println("== Tab " + i + ": " + tabs.getTabAt(i).getText());
            for (String text : texts) {
                System.out.println("   " + text);
            }
            screenshot(activity, String.format("tab-%d.png", i));
        }
    }

    private void playDevice(Properties device) throws IOException {
        // Granted up front, so the app's permission checks pass without any dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the exact value "on" enables the provider; any other value, or none, leaves it off.
        // Likewise Wi-Fi is enabled only for "enabled".
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER,
                "on".equals(device.getProperty("location")));

        final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        final boolean enabled = "enabled".equals(device.getProperty("wifi"));
        wifiManager.setWifiEnabled(enabled);
        // Always true, whatever the file says; MonitoringApplication.initialize copies it into
        // WifiInfoUtils.is5GhzSupported when the main screen is created.
        shadowOf(wifiManager).setIs5GHzBandSupported(true);

        // Without an ssid the device has no connection: no connection info, no DHCP info and no
        // Wi-Fi capabilities. With one, rssi, frequency and linkSpeed are required, and parseInt
        // throws NumberFormatException if any is missing.
        if (device.getProperty("ssid") != null) {
            final WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(device.getProperty("ssid"));
            shadowOf(info).setBSSID(device.getProperty("bssid"));
            shadowOf(info).setRssi(Integer.parseInt(device.getProperty("rssi")));
            shadowOf(info).setFrequency(Integer.parseInt(device.getProperty("frequency")));
            shadowOf(info).setLinkSpeed(Integer.parseInt(device.getProperty("linkSpeed")));
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(info).setInetAddress(InetAddress.getByName(device.getProperty("ip")));
            shadowOf(wifiManager).setConnectionInfo(info);

            final DhcpInfo dhcp = new DhcpInfo();
            // Any missing address key becomes 0 through address(), and a missing leaseSeconds also
            // gives 0.
            dhcp.ipAddress = address(device, "ip");
            dhcp.netmask = address(device, "netmask");
            dhcp.gateway = address(device, "gateway");
            dhcp.dns1 = address(device, "dns1");
            dhcp.dns2 = address(device, "dns2");
            dhcp.serverAddress = address(device, "dhcpServer");
            dhcp.leaseDuration = Integer.parseInt(device.getProperty("leaseSeconds", "0"));
            shadowOf(wifiManager).setDhcpInfo(dhcp);

            // the active network is this Wi-Fi connection
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Puts the Wi-Fi transport on whatever network getActiveNetwork returns.
            shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
        }

        final List<ScanResult> results = new ArrayList<>();
        // Keys are read as scan.1, scan.2 and so on, up to the first missing index, so without
        // scan.3 both scan.4 and later are ignored.
        for (int i = 1; device.getProperty("scan." + i) != null; i++) {
            // The limit of 5 keeps any extra commas inside the capabilities field, and a line with
            // fewer than five fields throws ArrayIndexOutOfBoundsException. For example,
            // "Net,B,-55,5180,[WPA2-PSK][ESS]" gives SSID Net, BSSID B, level -55 and frequency
            // 5180.
            final String[] fields = device.getProperty("scan." + i).split(",", 5);
            final ScanResult result = new ScanResult();
            result.SSID = fields[0];
            result.BSSID = fields[1];
            result.level = Integer.parseInt(fields[2]);
            result.frequency = Integer.parseInt(fields[3]);
            result.capabilities = fields[4];
            results.add(result);
        }
        shadowOf(wifiManager).setScanResults(results);
    }

    /**
     * An address as the system gives it: an int holding the bytes in network order, little-endian.
     */
    private static int address(Properties device, String key) throws IOException {
        final String value = device.getProperty(key);
        if (value == null) {
            return 0;
        }
        // The four bytes are read with the first one lowest, so bytes 1, 2, 3, 4 give 0x04030201.
        // A name that cannot be resolved throws UnknownHostException.
        return ByteBuffer.wrap(InetAddress.getByName(value).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * One second as on a device: the app times its samples by the wall clock (System.currentTimeMillis)
     * and its periodic tasks by the main looper's clock, so both move on together.
     */
    private static void passSecond() throws InterruptedException {
        // The sleep comes first, so the wall clock has already moved on when the looper tasks due
        // in this second run.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void settle() {
        // Half a second of looper time and no real sleep, so pending posts run while the wall
        // clock barely moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The texts of the shown page, in layout order.
     */
    private static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE both stop the walk here, so nothing inside a hidden group is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts are listed as well; empty texts
        // are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        final View root = activity.getWindow().getDecorView();
        // At xhdpi one dp is 2 px, so the configured 360x640 dp screen is 720x1280 px. A zero
        // width or height would make createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File file = new File("target/screenshots", name);
        // The folder is created on first use, and a file with the same name from an earlier run is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file);
    }
}
