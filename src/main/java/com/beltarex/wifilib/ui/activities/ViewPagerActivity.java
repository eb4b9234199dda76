/*
 * Hosts the main screen: a six-page ViewPager filled by TabsAdapter, a toolbar toggle that starts
 * and stops MonitoringService, and Google Play review and flexible-update prompts. Checking the
 * toggle starts the service in the foreground if PermissionHelper reports the permissions, and
 * unchecking stops it. Service state changes reported through onServiceStateChanged are copied
 * back onto the button by syncToggleState, and ToggleAnimator blinks the button while the service
 * is on. On Google Play builds, update info leads to startUpdateFlow. Its install-state listener
 * is registered again in each onStart and dropped in each onStop until onInstallStateChanged sees
 * the download finish and offers a restart.
 */
package com.beltarex.wifilib.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import common.Analytics;
import common.AppConfig;
import lib.common.core.AppStore;
import shared.common.lib.utils.PermissionHelper;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.service.MonitoringService;
import com.beltarex.wifilib.service.ServiceState;
import com.beltarex.wifilib.service.ServiceStateListener;
import com.beltarex.wifilib.ui.dialogs.AppUpdateDialog;
import com.beltarex.wifilib.ui.dialogs.MenuDialog;
import com.beltarex.wifilib.ui.dialogs.RateAppDialog;
import com.beltarex.wifilib.ui.dialogs.StopServiceDialog;
import com.beltarex.wifilib.ui.fragments.ChannelsChartFragment;
import com.beltarex.wifilib.ui.fragments.ConnectionFragment;
import com.beltarex.wifilib.ui.fragments.NetworksFragment;
import com.beltarex.wifilib.ui.fragments.RssiChartFragment;
import com.beltarex.wifilib.ui.fragments.ScanFragment;
import com.beltarex.wifilib.ui.fragments.SpeedChartFragment;
import com.beltarex.wifimonitoring.R;

@SuppressLint("Registered")
public class ViewPagerActivity extends BaseActivity implements ServiceStateListener {
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult to recognise the update
     * dialog's result.
     */
    private static final int UPDATE_REQUEST_CODE = 4;

    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.toggle_button) AppCompatToggleButton toggleButton;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tabs) TabLayout tabs;
    @BindView(R.id.menu_icon) View menuIcon;
    @BindView(R.id.view_pager_container) View viewPagerContainer;

    @BindString(R.string.tab_title_overview) String tabTitleOverview;
    @BindString(R.string.tab_title_networks) String tabTitleNetworks;
    @BindString(R.string.tab_title_channels) String tabTitleChannels;
    @BindString(R.string.tab_title_rssi) String tabTitleRssi;
    @BindString(R.string.tab_title_speed) String tabTitleSpeed;
    @BindString(R.string.tab_title_scanning) String tabTitleScanning;

    /**
     * Starts at 0, so the first toggle is never debounced: the current time is far more than 300
     * ms past the epoch.
     */
    private long lastToggleTime;
    /**
     * Built from the application instance rather than the activity. It is used for the update
     * check, the listener registration and completeUpdate.
     */
    private AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(MonitoringApplication.getInstance());
    /**
     * Non-null only from startUpdateFlow until the download finishes. onStart and onStop use that
     * to decide whether to register it again.
     */
    private InstallStateUpdatedListener installStateListener;

    /**
     * A single shared runnable, so removeCallbacks in stopToggleAnimation can cancel whatever
     * delay is pending for it.
     */
    private final ToggleAnimator toggleAnimator = new ToggleAnimator();

    /**
     * Runs on every checked-state change while attached. restoreToggleState and syncToggleState
     * keep it detached while they set the state themselves, so restoring the UI never starts or
     * stops the service.
     */
    private final CompoundButton.OnCheckedChangeListener toggleChangeListener = (v, checked) -> {
        // Ignore toggles that follow the previous one too quickly; the button goes back to the
        // service's state
        if (System.currentTimeMillis() - lastToggleTime < 300) {
            syncToggleState();
            return;
        }
        // Example: a toggle at t=1000 ms sets this, and a second toggle at t=1200 is 200 ms later,
        // below 300, so it only calls syncToggleState.
        lastToggleTime = System.currentTimeMillis();
        Intent intent = new Intent(getApplicationContext(), MonitoringService.class);
        if (checked) {
            if (PermissionHelper.hasPermissions(ViewPagerActivity.this)) {
                // startForegroundService is used so the service may start on newer API levels
                // where plain background starts are restricted.
                ContextCompat.startForegroundService(this, intent);
                startToggleAnimation();
            } else {
                // Unchecking here re-enters toggleChangeListener within the 300 ms window set just
                // above, so that nested call only syncs the toggle and does not call stopService.
                toggleButton.setChecked(false);
                PermissionHelper.requestPermissions(ViewPagerActivity.this);
            }
        } else {
            stopToggleAnimation();
            stopService(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Must come before setupViews and initTabs, because the @BindView and @BindString fields
        // stay null until bound.
        ButterKnife.bind(this);

        MonitoringApplication.getInstance().initialize();

        setupViews();
        initTabs();
        handleShortcutIntent();
        // If permissions are missing they are requested, and the review flow is only considered
        // when they are already granted.
        if (!PermissionHelper.hasPermissions(ViewPagerActivity.this)) {
            PermissionHelper.requestPermissions(ViewPagerActivity.this);
        } else {
            if (shouldRequestReview()) {
                requestReviewInfo();
            }
        }
        initAppUpdate();
        // A null bundle means a fresh start, not a recreation such as a rotation, so the rate or
        // update prompt is not shown again on every configuration change.
        if (savedInstanceState == null) {
            showStorePrompt();
        }
    }

    /**
     * At most one store prompt a start: the rate prompt when its conditions hold, else the update
     * prompt.
     */
    private void showStorePrompt() {
        // The rate prompt takes precedence, and the update prompt is checked only when the rate
        // prompt is not due.
        if (RateAppDialog.shouldShowRatePrompt()) {
            // Each showing holds the prompt back for the next 23 hours
            MonitoringApplication.getSettings().setRateAppTimestamp(System.currentTimeMillis());
            RateAppDialog.newInstance().show(getSupportFragmentManager(), "RateAppDialog");
        } else if (AppUpdateDialog.shouldShowUpdatePrompt()) {
            AppUpdateDialog.newInstance().show(getSupportFragmentManager(), "AppUpdateDialog");
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void initAppUpdate() {
        // Play in-app updates only apply to Google Play builds, so other stores skip the update
        // check entirely.
        if (AppConfig.appStore != AppStore.GooglePlay) {
            return;
        }
        // The check is asynchronous. AppUpdateSuccessListener receives the AppUpdateInfo once Play
        // answers, and nothing happens on failure.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateSuccessListener(this));
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsRelative(0, 0);
        toolbar.setPadding(0, 0, 0, 0);

        menuIcon.setOnClickListener(v -> {
            MenuDialog.newInstance().show(getSupportFragmentManager(), "MenuDialog");
        });

        // This only writes a breadcrumb to the crash log. The actual work happens in
        // toggleChangeListener on the checked-state change.
        toggleButton.setOnClickListener(v -> FirebaseCrashlytics.getInstance().log("Toggle button onClick()"));

        restoreToggleState();
    }

    private void restoreToggleState() {
        final ServiceState state = MonitoringApplication.getInstance().getServiceState();
        final boolean checked = state == ServiceState.ON;
        // The checked state is set before the listener is attached, so reflecting an already
        // running service does not fire a second start.
        toggleButton.setChecked(checked);
        toggleButton.setOnCheckedChangeListener(toggleChangeListener);
        if (checked) {
            startToggleAnimation();
        }
    }

    private void initTabs() {
        // The adapter must be set before setupWithViewPager so the tabs can take their titles from
        // getPageTitle.
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabChangeListener());
    }

    private void handleShortcutIntent() {
        final Intent intent = getIntent();
        // The marker extra is put on the same Intent object once handled, so a later pass over
        // that Intent returns here instead of jumping tabs again.
        if (intent == null || intent.getBooleanExtra("extra_open_tab_intent_handled", false)) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "action_open_overview_tab":
                FirebaseCrashlytics.getInstance().log("Shortcut clicked: Connection");
                // Index 0 is ConnectionFragment in TabsAdapter, and index 5 below is ScanFragment.
                selectTab(0);
                intent.putExtra("extra_open_tab_intent_handled", true);
                break;
            case "action_open_scanning_tab":
                FirebaseCrashlytics.getInstance().log("Shortcut clicked: Scan");
                selectTab(5);
                intent.putExtra("extra_open_tab_intent_handled", true);
                break;
        }
    }

    public void showMessage(int messageId) {
        // Snackbar is used from API 22 and anchored on the pager container; older devices fall
        // back to a Toast with the same text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Snackbar.make(viewPagerContainer, messageId, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        }
    }

    private void showUpdateSnackbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Snackbar snackbar =
                Snackbar.make(viewPagerContainer, R.string.update_downloaded, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.restart, v -> appUpdateManager.completeUpdate());
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
            snackbar.show();
        } else {
            Toast.makeText(ViewPagerActivity.this, R.string.update_downloaded, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean shouldRequestReview() {
        if (AppConfig.appStore != AppStore.GooglePlay) {
            return false;
        }

        // Reviews are only asked for after at least 15 launches.
        if (MonitoringApplication.getSettings().getLaunchCount() < 15) {
            return false;
        }

        // At most once per 12 hours
        long delay = 12 * 3600_000;
        // With the delay 12 × 3,600,000 = 43,200,000 ms, a review stamped at time T is allowed
        // again at T + 43,200,000, because the check uses >=.
        return System.currentTimeMillis() - MonitoringApplication.getSettings().getLastReviewTime() >= delay;
    }

    private void selectTab(int index) {
        // Posting defers the jump until the pager's queued work runs, after onCreate has set the
        // adapter. Passing false switches page without a scroll animation.
        viewPager.post(() -> viewPager.setCurrentItem(index, false));
    }

    private void requestReviewInfo() {
        ReviewManager reviewManager = ReviewManagerFactory.create(MonitoringApplication.getInstance());
        // requestReviewFlow is asynchronous. ReviewFlowListener receives the finished task
        // together with the same ReviewManager.
        Task<ReviewInfo> task = reviewManager.requestReviewFlow();
        task.addOnCompleteListener(new ReviewFlowListener(this, reviewManager));
    }

    private void syncToggleState() {
        final ServiceState state = MonitoringApplication.getInstance().getServiceState();
        final boolean serviceIsOn = state == ServiceState.ON;
        // Does nothing when the button already matches, so repeated state callbacks do not restart
        // the animation.
        if (toggleButton.isChecked() != serviceIsOn) {
            toggleButton.setOnCheckedChangeListener(null);
            toggleButton.setChecked(serviceIsOn);
            toggleButton.setOnCheckedChangeListener(toggleChangeListener);
            if (serviceIsOn) {
                startToggleAnimation();
            } else {
                stopToggleAnimation();
            }
        }
    }

    void startToggleAnimation() {
        if (toggleButton == null) {
            return;
        }
        // Starts the blink cycle: the animator then reposts itself every 800 ms until removed.
        toggleButton.post(toggleAnimator);
    }

    void stopToggleAnimation() {
        if (toggleButton == null) {
            return;
        }
        // Removing the pending post breaks the self-repost chain. The background is then forced to
        // the off drawable, which may be mid-blink.
        toggleButton.removeCallbacks(toggleAnimator);
        toggleButton.setBackgroundResource(R.drawable.bg_toggle_off);
    }

    @Override
    public void onServiceStateChanged(ServiceState state) {
        syncToggleState();
    }

    public void startUpdateFlow(final AppUpdateInfo result) {
        // Only flexible updates are started, and only when Play reports one available and allows
        // that type.
        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            // At most once per 12 hours
            if (System.currentTimeMillis() - MonitoringApplication.getSettings().getLastUpdateTime() > 12 * 3600_000) {
                installStateListener = new InstallStateListener(ViewPagerActivity.this);
                // The listener is registered before the flow starts so download progress is heard
                // while the update screen covers the activity.
                appUpdateManager.registerListener(installStateListener);
                try {
                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, ViewPagerActivity.this,
                        UPDATE_REQUEST_CODE);
                    // The time is stamped only after startUpdateFlowForResult returns without
                    // throwing, so a failed start leaves the next check free to try again.
                    MonitoringApplication.getSettings().setLastUpdateTime(System.currentTimeMillis());
                } catch (IntentSender.SendIntentException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    public void onInstallStateChanged(InstallState state) {
        // Intermediate statuses such as downloading are ignored. Only DOWNLOADED shows the restart
        // snackbar and ends listening.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
            appUpdateManager.unregisterListener(installStateListener);
            // Clearing the field stops onStart from registering the listener again.
            installStateListener = null;
        }
    }

    public void onReviewFlowResult(ReviewManager reviewManager, Task<ReviewInfo> task) {
        // A failed request leaves the last review time unchanged, so the next qualifying launch
        // asks again.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            reviewManager.launchReviewFlow(ViewPagerActivity.this, reviewInfo);
            // The stamp feeds shouldRequestReview, which blocks further requests for the next 12
            // hours.
            MonitoringApplication.getSettings().setLastReviewTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the update dialog's result is handled here. The Play result codes are turned into
        // the analytics labels Accepted, Canceled, Error or Unknown.
        if (requestCode == UPDATE_REQUEST_CODE) {
            String result;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    result = "Accepted";
                    break;
                case Activity.RESULT_CANCELED:
                    result = "Canceled";
                    break;
                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    result = "Error";
                    break;
                default:
                    result = "Unknown";
            }
            Analytics.logEvent("appUpdateDialogResult", result);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Service state callbacks are only received between onStart and onStop, so the toggle is
        // updated only while the activity is started.
        MonitoringApplication.getInstance().addServiceStateListener(this);
        // The download goes on after the update screen stops the activity, so its states are
        // heard again from here.
        if (installStateListener != null) {
            appUpdateManager.registerListener(installStateListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        MonitoringApplication.getInstance().removeServiceStateListener(this);
        // The field keeps its value here, so onStart registers it again; it is cleared only in
        // onInstallStateChanged.
        if (installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    @Override
    public void onBackPressed() {
        final ServiceState state = MonitoringApplication.getInstance().getServiceState();
        // With the service off, back behaves normally.
        if (state != ServiceState.ON) {
            super.onBackPressed();
        } else {
            final AppSettings.ExitAction exitAction = MonitoringApplication.getSettings().getExitAction();
            FirebaseCrashlytics.getInstance()
                .log(String.format("onBackPressed() and service is on. Exit type: %s", exitAction.toString()));
            switch (exitAction) {
                case STOP_SERVICE:
                    // STOP_SERVICE has no break, so after stopping the service it falls through to
                    // KEEP_SERVICE and leaves the screen the same way.
                    stopService(new Intent(this, MonitoringService.class));
                case KEEP_SERVICE:
                    super.onBackPressed();
                    return;
                default:
                    // Any other exit action asks the user with StopServiceDialog. The tag lookup
                    // keeps repeated back presses from stacking several dialogs.
                    final Fragment dialog =
                        getSupportFragmentManager().findFragmentByTag("StopServiceDialog");
                    if (dialog == null) {
                        StopServiceDialog.newInstance().show(getSupportFragmentManager(), "StopServiceDialog");
                    }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Request code 0 is treated as the permission request from this screen. Any other code
            // goes to the superclass.
            case 0:
                if (PermissionHelper.allGranted(grantResults)) {
                    FirebaseCrashlytics.getInstance().log("Permissions granted");
                    MonitoringApplication.getServiceController().startMonitoring();
                    // toggleChangeListener is still attached, so this setChecked runs it, with its
                    // 300 ms debounce and start path, whenever the state actually changes.
                    toggleButton.setChecked(true);
                } else {
                    FirebaseCrashlytics.getInstance().log("Permissions not granted");
                    toggleButton.setChecked(false);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Static, so it holds no activity reference. It only logs a breadcrumb naming the selected
     * page, using the same order of positions as TabsAdapter.
     */
    static class TabChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            final String page;
            switch (position) {
                case 0:
                    page = "Connection";
                    break;
                case 1:
                    page = "Networks";
                    break;
                case 2:
                    page = "Channels chart";
                    break;
                case 3:
                    page = "Strength chart";
                    break;
                case 4:
                    page = "Speed chart";
                    break;
                case 5:
                    page = "Scan";
                    break;
                default:
                    // Positions outside 0 to 5 log an empty page name instead of failing.
                    page = "";
            }
            FirebaseCrashlytics.getInstance().log(String.format("<Tab: %s>", page));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * Inner rather than static because getPageTitle reads the activity's bound title strings.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        TabsAdapter(FragmentManager fm) {
            // With this behaviour, only the visible page's fragment is resumed; the others are
            // held at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return tabTitleOverview;
                case 1:
                    return tabTitleNetworks;
                case 2:
                    return tabTitleChannels;
                case 3:
                    return tabTitleRssi;
                case 4:
                    return tabTitleSpeed;
                case 5:
                    return tabTitleScanning;
                default:
                    return "";
            }
        }

        /**
         * Returns a new fragment for positions 0 to 5. FragmentPagerAdapter calls this only when
         * no fragment is stored yet for that position.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ConnectionFragment();
                    break;
                case 1:
                    fragment = new NetworksFragment();
                    break;
                case 2:
                    fragment = new ChannelsChartFragment();
                    break;
                case 3:
                    fragment = new RssiChartFragment();
                    break;
                case 4:
                    fragment = new SpeedChartFragment();
                    break;
                case 5:
                    fragment = new ScanFragment();
                    break;
            }

            // Any position outside 0 to 5 leaves the fragment null and fails here.
            if (fragment == null) {
                throw new IndexOutOfBoundsException("Position is out ouf bounds");
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the six cases in getItem and getPageTitle, the names in TabChangeListener
            // and the shortcut indexes 0 and 5.
            return 6;
        }
    }

    // Blinks the toggle button background while the service is running
    class ToggleAnimator implements Runnable {
        /**
         * Not reset by stopToggleAnimation, so a restarted blink continues from whichever phase it
         * was left in.
         */
        ToggleState state = ToggleState.STATE_1;

        @Override
        public void run() {
            if (toggleButton == null) {
                return;
            }

            final int drawableId;
            // The two phases alternate: from STATE_1 it shows on_2 and moves to STATE_2, then
            // shows on_1 and returns to STATE_1. A full cycle takes 1,600 ms.
            switch (state) {
                case STATE_1:
                    drawableId = R.drawable.bg_toggle_on_2;
                    state = ToggleState.STATE_2;
                    break;
                case STATE_2:
                    drawableId = R.drawable.bg_toggle_on_1;
                    state = ToggleState.STATE_1;
                    break;
                default:
                    throw new RuntimeException("Unknown toggle button state");
            }
            toggleButton.setBackgroundResource(drawableId);
            // Reposting itself keeps the blink going until stopToggleAnimation removes the pending
            // callback.
            toggleButton.postDelayed(this, 800);
        }
    }

    /**
     * The two blink phases that ToggleAnimator alternates between.
     */
    enum ToggleState {
        STATE_1, STATE_2
    }
}
