/*
 * Asks the user to rate the app in the store, behind a chain of gates: a settings flag, launch
 * count, elapsed time and store availability. shouldShowRatePrompt returns false at the first gate
 * that fails. Its final gate resolves the same kind of view intent that openStorePage later
 * starts. The dialog cannot be cancelled, so it closes only through its three buttons. "Never"
 * turns the prompt off, "no" leaves it on, and "ok" turns it off only once the store activity has
 * started.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

import common.AppConfig;
import common.Analytics;
import lib.common.core.util.StoreLinks;

public class RateAppDialog extends BaseDialog {

    public static RateAppDialog newInstance() {
        RateAppDialog fragment = new RateAppDialog();
        // Not cancelable, so the back key and outside touches do not close it, and every exit goes
        // through onViewClicked.
        fragment.setCancelable(false);
        return fragment;
    }

    // Shown only when enabled, after enough launches, at least 23 hours after the stored time,
    // and when a store page can be opened.
    public static boolean shouldShowRatePrompt() {
        if (!MonitoringApplication.getSettings().isRateAppEnabled()) {
            return false;
        }
        int checkAfter = 15;
        // Example: a stored count of 14 returns false here, while 15 passes.
        if (MonitoringApplication.getSettings().getLaunchCount() < checkAfter) {
            return false;
        }

        long lastCheck = MonitoringApplication.getSettings().getRateAppTimestamp();
        long now = System.currentTimeMillis();
        // 23 * 60 * 60 * 1000 is 82,800,000 ms, small enough for int arithmetic before widening to
        // long. A stored time in the future gives a negative difference and also returns false.
        if (now - lastCheck < 23 * 60 * 60 * 1000) {
            return false;
        }

        String playStoreUrl = StoreLinks.getAppLink(AppConfig.appStore, MonitoringApplication.getAppContext().getPackageName());
        if (playStoreUrl == null)
            return false;
        Intent openStoreIntent = makeViewIntent(playStoreUrl);
        // resolveActivity returns null when no installed activity handles the intent, which keeps
        // the prompt hidden on devices with nothing that can open the link.
        return openStoreIntent.resolveActivity(MonitoringApplication.getAppContext().getPackageManager()) != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate_app, container, false);
    }

    @OnClick({R.id.dialog_no, R.id.dialog_ok, R.id.dialog_do_not_ask})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dialog_do_not_ask:
                MonitoringApplication.getSettings().setRateAppEnabled(false);
                Analytics.logEvent("RateAppDialogClicked", "Never");
                break;

            case R.id.dialog_no:
                Analytics.logEvent("RateAppDialogClicked", "No");
                break;

            case R.id.dialog_ok:
                // The store opens before disabling. If no app can open the store link, the prompt
                // stays enabled.
                try {
                    openStorePage(view.getContext());
                    MonitoringApplication.getSettings().setRateAppEnabled(false);
                } catch (ActivityNotFoundException ignored) {
                }
                Analytics.logEvent("RateAppDialogClicked", "OK");
                break;
        }
        handleButtonClick(view);
    }

    private void openStorePage(Context context) {
        String url = StoreLinks.getAppLink(AppConfig.appStore, MonitoringApplication.getAppContext().getPackageName());
        Intent intent = makeViewIntent(url);
        // The ActivityNotFoundException from startActivity is not caught here, so it reaches the
        // caller, whose catch decides whether the prompt gets disabled.
        context.startActivity(intent);
    }


    private static Intent makeViewIntent(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
