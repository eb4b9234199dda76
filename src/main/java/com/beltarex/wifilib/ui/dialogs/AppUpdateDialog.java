/*
 * Offers an update when the settings report a newer build than the installed one. Callers check
 * shouldShowUpdatePrompt before creating the dialog through newInstance. That check compares the
 * stored available version with the package's version code and with the stored dismissed version.
 * Cancelling and tapping either button all write the available version as dismissed, so that
 * version is not offered again, while a later, higher available version brings the prompt back.
 * The update button also launches the store page through a view intent.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class AppUpdateDialog extends BaseDialog {

    public static AppUpdateDialog newInstance() {
        AppUpdateDialog fragment = new AppUpdateDialog();
        fragment.setCancelable(true);
        return fragment;
    }

    /**
     * Shown when the stored available version is newer than this app and was not dismissed.
     */
    public static boolean shouldShowUpdatePrompt() {
        final int availableVersion = MonitoringApplication.getSettings().getAvailableUpdateVersion();
        final Context context = MonitoringApplication.getAppContext();
        int versionCode;
        // Worked example: available 42, installed 40 and dismissed 42 gives false; once the
        // settings report 43 it gives true again. If the app's own package can't be looked up, no
        // prompt is shown.
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return availableVersion > versionCode
            && availableVersion != MonitoringApplication.getSettings().getDismissedUpdateVersion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_app_update, container, false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Because newInstance makes the dialog cancelable, closing it without a button also
        // records the version as dismissed, just as the cancel button does.
        MonitoringApplication.getSettings().setDismissedUpdateVersion(MonitoringApplication.getSettings().getAvailableUpdateVersion());
    }

    @OnClick({R.id.dialog_cancel, R.id.dialog_update})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel:
                MonitoringApplication.getSettings().setDismissedUpdateVersion(MonitoringApplication.getSettings().getAvailableUpdateVersion());
                Analytics.logEvent("AppUpdateDialogClicked", "No");
                break;

            case R.id.dialog_update:
                // Recorded before the store opens, so the version stays dismissed even if no app
                // can open the store link.
                MonitoringApplication.getSettings().setDismissedUpdateVersion(MonitoringApplication.getSettings().getAvailableUpdateVersion());
                openStorePage(view.getContext());
                Analytics.logEvent("AppUpdateDialogClicked", "OK");
                break;
        }
        // Runs after the per-button branch for both buttons; a view with any other id skips the
        // switch and only reaches this call.
        handleButtonClick(view);
    }

    private void openStorePage(Context context) {
        // The link is built from the configured store and this app's own package name.
        String url = StoreLinks.getAppLink(AppConfig.appStore, MonitoringApplication.getAppContext().getPackageName());
        Intent intent = makeViewIntent(url);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No app on this device can open the store link
        }
    }


    private static Intent makeViewIntent(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK allows the intent to be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
