package com.beltarex.wifilib.ui.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatDelegate;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beltarex.wifilib.app.MonitoringApplication;
import common.Analytics;
import com.beltarex.wifimonitoring.R;

public class ScanActivity extends BaseActivity {

    static {
        // Runs once when the class loads, before any layout of this screen is inflated, so vector
        // drawables referenced from resources can be used.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final String TAG = ScanActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        setActionBarTitle(getString(R.string.scan_title));

        // The preference is read only at creation, so changing it later leaves this window's flag
        // unchanged.
        keepScreenOn();

        setNavigationEnabled(false);

        // findViewById depends on the layout set above; called earlier it would return null.
        initAds(findViewById(R.id.ad_container));
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(TAG);
        FirebaseCrashlytics.getInstance().log("<ScanActivity>");
    }

    /**
     * Method to check if the screen keep on feature
     * is activated in the application. If so, then
     * the screen will be forced to be active while
     * this view is visible:
     */
    private void keepScreenOn() {
        if (MonitoringApplication.getSettings().isKeepScreenOnEnabled())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
