/*
 * Opens ScanActivity with keep-screen-on enabled in the settings and checks the title, the
 * floating button and the window's keep-screen-on flag. It also checks that, with no ad served,
 * the ad container holds a single house ad whose tap starts an activity for the app's store page.
 */
package com.beltarex.wifilib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

import common.HouseAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void showsTheScanScreenKeepsTheScreenOnAndFallsBackToTheHouseAd() {
        // Set before setup so that the window flag checked below reflects this setting.
        MonitoringApplication.getSettings().setKeepScreenOnEnabled(true);
        final ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Drains posted tasks so that views added by them exist before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Scan", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(activity.findViewById(R.id.fab));
        // Masked test, since the window's flags field packs many flags into one int.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // no ad is served, so the house ad shows; a tap opens the app's store page
        final ViewGroup adContainer = activity.findViewById(R.id.ad_container);
        assertEquals(1, adContainer.getChildCount());
        final HouseAdView houseAd = (HouseAdView) adContainer.getChildAt(0);
        houseAd.performClick();
        // Read from the application shadow, which records started activities; a null here would
        // mean the tap started nothing.
        final Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.beltarex.wifimonitoring", store.getDataString());
    }
}
