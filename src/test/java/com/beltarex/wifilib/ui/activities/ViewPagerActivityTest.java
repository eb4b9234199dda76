/*
 * Exercises ViewPagerActivity, the six-tab screen, end to end under Robolectric. The tests cover
 * launch intents that pick a tab, copy confirmation, the start/stop toggle and its permission
 * request, the back-button exit actions and the menu entries. They also cover the rate and update
 * prompts driven by stored settings and the Play Core fakes. Each test opens the activity through
 * launch, which drains the main looper; click and the dialog button taps drain it again so posted
 * work and dialog transactions finish before assertions. Location and nearby-device permissions
 * are granted before every test, so only the toggle test sees a denial.
 */
package com.beltarex.wifilib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.service.MonitoringService;
import com.beltarex.wifilib.service.ServiceState;
import com.beltarex.wifimonitoring.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {
    private Application app;

    @Before
    public void grantPermissions() {
        app = MonitoringApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
    }

    private static ViewPagerActivity launch(Intent intent) {
        // setup drives the activity through create, start and resume; the idle then lets dialogs
        // shown from those callbacks commit before a test looks them up by tag.
        final ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void click(ViewPagerActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithSixTabsAndShortcutsOpenTheirTab() {
        // The package's launch intent is what the launcher sends, so this is an ordinary start.
        final ViewPagerActivity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        final TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());
        assertEquals("Scan", tabs.getTabAt(5).getText().toString());

        // Each launch builds a fresh activity; the intent action alone picks the opened tab, here
        // the last of the six at index 5.
        final ViewPager pager = launch(new Intent("action_open_scanning_tab")).findViewById(R.id.view_pager);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(0, ((ViewPager) launch(new Intent("action_open_overview_tab")).findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void copyingARowIsConfirmedOnTheMainScreen() {
        // A connected Wi-Fi with an SSID is faked before the activity opens, so the SSID row has a
        // value to show and copy.
        final android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        final ViewPagerActivity activity = launch(new Intent());
        // Tapping the row shows the dialog tagged LabelValueDialog, whose copy button must lead to
        // a confirmation text on the activity's window.
        click(activity, R.id.ssid_container);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LabelValueDialog"))
                .getView().findViewById(R.id.dialog_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // Searches the whole decor view, so the confirmation counts wherever it is drawn, and
        // exactly one match is required.
        activity.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.copied_to_clipboard),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void toggleStartsAndStopsMonitoringAndAsksForMissingPermissions() {
        final ViewPagerActivity activity = launch(new Intent());
        // This first tap starts the service because the permissions granted before the test are
        // held.
        click(activity, R.id.toggle_button);
        assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the 300 ms guard between toggles runs on the real clock
        sleep(350);
        click(activity, R.id.toggle_button);
        assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With fine location denied, the next tap must start nothing and instead request
        // permissions with request code 0.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sleep(350);
        click(activity, R.id.toggle_button);
        // Null also shows that the earlier start intent was already taken from the queue.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Simulates the user's answer: a granted result for request code 0 must go on to start the
        // service.
        activity.onRequestPermissionsResult(0, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backWhileMonitoringFollowsTheExitAction() {
        // The state is set directly, so back sees monitoring as running without a real service.
        MonitoringApplication.getInstance().setServiceState(ServiceState.ON);
        MonitoringApplication.getSettings().setExitAction(AppSettings.ExitAction.KEEP_SERVICE);
        ViewPagerActivity activity = launch(new Intent());
        activity.onBackPressed();
        // KEEP_SERVICE finishes the activity with no stop intent; STOP_SERVICE, below, finishes
        // and also stops the service.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());

        MonitoringApplication.getSettings().setExitAction(AppSettings.ExitAction.STOP_SERVICE);
        activity = launch(new Intent());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(app).getNextStoppedService());

        MonitoringApplication.getSettings().setExitAction(AppSettings.ExitAction.ASK);
        activity = launch(new Intent());
        // With ASK, back shows the dialog tagged StopServiceDialog instead of finishing; only its
        // stop button then finishes and stops.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StopServiceDialog");
        dialog.getView().findViewById(R.id.dialog_stop_service).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void menuOpensRouterPageAppPreferencesAndSystemSettings() {
        final android.net.DhcpInfo dhcpInfo = new android.net.DhcpInfo();
        dhcpInfo.gateway = 0x0101A8C0; // 192.168.1.1, little-endian as the system gives it
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        final ViewPagerActivity activity = launch(new Intent());

        // The menu icon is tapped before every entry, so a menu dialog is showing for
        // openMenuEntry to find.
        click(activity, R.id.menu_icon);
        openMenuEntry(activity, R.id.router_settings);
        // The router entry opens the DHCP gateway as a web address.
        assertEquals(Uri.parse("http://192.168.1.1"), shadowOf(app).getNextStartedActivity().getData());

        click(activity, R.id.menu_icon);
        openMenuEntry(activity, R.id.system_settings);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        click(activity, R.id.menu_icon);
        openMenuEntry(activity, R.id.app_preferences);
        final DialogFragment preferences = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppPreferencesDialog");
        preferences.getView().findViewById(R.id.exit_action_stop_service).performClick();
        preferences.getView().findViewById(R.id.keep_screen_on_check_box).performClick();
        // Reading through new AppSettings instances rather than the application's shared one
        // checks what the clicks wrote to the settings.
        assertEquals(AppSettings.ExitAction.STOP_SERVICE, new AppSettings(app).getExitAction());
        assertTrue(new AppSettings(app).isKeepScreenOnEnabled());
    }

    private static void openMenuEntry(ViewPagerActivity activity, int id) {
        // Finds the menu by its tag; a null result fails the test with a NullPointerException when
        // the last icon tap showed no menu.
        final DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MenuDialog");
        menu.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptShowsOnceItsConditionsHoldAndRecordsTheChoice() {
        // A resolver for the store page is registered so that the OK button's intent has an app to
        // open; the final assertion compares against this intent's data.
        final Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        final ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // Calls initialize thirteen times to raise the launch count to where, per the check below,
        // one launch is still too early and the next shows the prompt.
        for (int i = 0; i < 13; i++) {
            MonitoringApplication.getInstance().initialize();
        }
        // the 14th launch is too early
        assertNull(launch(new Intent()).getSupportFragmentManager().findFragmentByTag("RateAppDialog"));

        final ViewPagerActivity activity = launch(new Intent());
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RateAppDialog");
        dialog.getView().findViewById(R.id.dialog_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No leaves rating enabled, so the prompt is only held back, not turned off.
        assertTrue(MonitoringApplication.getSettings().isRateAppEnabled());
        // "No" holds it back for a day
        assertNull(launch(new Intent()).getSupportFragmentManager().findFragmentByTag("RateAppDialog"));

        // A stored timestamp of 0 puts the last refusal far enough in the past for the next launch
        // to show the prompt again.
        MonitoringApplication.getSettings().setRateAppTimestamp(0);
        final ViewPagerActivity again = launch(new Intent());
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("RateAppDialog"))
                .getView().findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());
        // OK opens the registered store page and turns rating off.
        assertFalse(MonitoringApplication.getSettings().isRateAppEnabled());
    }

    @Test
    public void updatePromptShowsForANewerVersionUntilDismissed() {
        // the available version is a stored setting: nothing here learns of new versions
        app.getSharedPreferences("settings", 0).edit().putInt("available_update_version", 2).apply();
        final ViewPagerActivity activity = launch(new Intent());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppUpdateDialog"))
                .getView().findViewById(R.id.dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel stores the offered version as dismissed, which keeps the dialog from showing
        // again for that version.
        assertEquals(2, MonitoringApplication.getSettings().getDismissedUpdateVersion());
        assertNull(launch(new Intent()).getSupportFragmentManager().findFragmentByTag("AppUpdateDialog"));

        // with no app to open the store link, tapping update still dismisses the newer version
        shadowOf(app).checkActivities(true);
        app.getSharedPreferences("settings", 0).edit().putInt("available_update_version", 3).apply();
        ((DialogFragment) launch(new Intent()).getSupportFragmentManager().findFragmentByTag("AppUpdateDialog"))
                .getView().findViewById(R.id.dialog_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Version 3 is newer than the dismissed 2, which is why the dialog showed again.
        assertEquals(3, MonitoringApplication.getSettings().getDismissedUpdateVersion());
    }

    @Test
    public void aDownloadFinishingAfterTheUpdateScreenClosesAsksForARestart() throws Exception {
        final ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        final FakeAppUpdateManager updates = new FakeAppUpdateManager(app);
        // Reflection swaps the activity's private update manager for the fake after setup, so
        // startUpdateFlow and the download events all go through the fake.
        final java.lang.reflect.Field manager = ViewPagerActivity.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        manager.set(controller.get(), updates);
        updates.setUpdateAvailable(2);
        controller.get().startUpdateFlow(updates.getAppUpdateInfo().getResult());
        // the update screen covers the activity while the user accepts
        controller.pause().stop();
        updates.userAcceptsUpdate();
        // The activity comes back to the foreground before the download finishes; the restart
        // prompt must still appear.
        controller.start().resume();
        updates.downloadStarts();
        updates.downloadCompletes();
        shadowOf(Looper.getMainLooper()).idle();
        final java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // Exactly one view with the downloaded text must be on screen.
        controller.get().getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.update_downloaded),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void reviewFlowResultLaunchesTheReviewAndRecordsItsTime() {
        final ViewPagerActivity activity = launch(new Intent());
        final FakeReviewManager reviewManager = new FakeReviewManager(app);
        // ReviewFlowListener receives the fake's completed request and is expected to launch the
        // flow and store its time; idle lets both finish.
        reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(activity, reviewManager));
        shadowOf(Looper.getMainLooper()).idle();
        // Greater than zero only shows that some time was stored.
        assertTrue(MonitoringApplication.getSettings().getLastReviewTime() > 0);
    }

    /**
     * Turns an interruption into an AssertionError, so the calling tests need no throws clause.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
