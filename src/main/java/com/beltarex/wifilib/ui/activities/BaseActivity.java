package com.beltarex.wifilib.ui.activities;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

/**
 * The app's screens: each has a banner, which AdActivity loads into the layout's ad container.
 */
@SuppressLint("Registered")
public class BaseActivity extends AdActivity {

    protected void setActionBarTitle(String title) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void setNavigationEnabled(boolean enabled) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    /**
     * The banner goes into this container; AdActivity finds it and loads the banner in onStart.
     */
    protected void initAds(ViewGroup adContainer) {
    }
}
