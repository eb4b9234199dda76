/*
 * Forwards each install-state update of an in-app update to
 * ViewPagerActivity.onInstallStateChanged through a weak reference, so the registered listener
 * does not keep a destroyed activity alive.
 */
package com.beltarex.wifilib.ui.activities;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.lang.ref.WeakReference;

/**
 * Hands the update's install state to the activity, if it still exists.
 */
class InstallStateListener implements InstallStateUpdatedListener {
    private final WeakReference<ViewPagerActivity> activity;

    InstallStateListener(ViewPagerActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onStateUpdate(InstallState state) {
        final ViewPagerActivity target = activity.get();
        // Once the activity has been collected, updates are dropped silently.
        if (target != null) {
            target.onInstallStateChanged(state);
        }
    }
}
