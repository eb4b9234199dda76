package com.beltarex.wifilib.ui.activities;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;

/**
 * Hands the update info to the activity, if it still exists; held weakly so the pending request
 * does not keep the activity.
 */
class AppUpdateSuccessListener implements OnSuccessListener<AppUpdateInfo> {
    private final WeakReference<ViewPagerActivity> activity;

    AppUpdateSuccessListener(ViewPagerActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        final ViewPagerActivity target = activity.get();
        if (target != null) {
            target.startUpdateFlow(info);
        }
    }
}
