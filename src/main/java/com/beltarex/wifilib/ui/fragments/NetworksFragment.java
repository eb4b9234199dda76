/*
 * Lists nearby Wi-Fi networks grouped by SSID. When Wi-Fi is not enabled, the monitoring service
 * is not ON, or both location providers are off, it shows a full-screen message with an optional
 * action button instead. refreshStatus makes that choice each time it is called: on resume, on
 * every scan update and service state change, after request code 3 returns, and on every group
 * expand toggle. It then either calls showMessage or shows the widgets and rebuilds the list
 * through NetworkListBuilder. reloadPreferences copies the sort order, band filter and list mode
 * from the settings in onResume and after request code 3. The floating button opens the settings
 * dialog and hides itself 3000 ms after the last touch or resume.
 */
package com.beltarex.wifilib.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.shared.core.util.WifiInfoUtils;
import lib.shared.core.wifi.ScanResultsHolder;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beltarex.wifilib.app.AppSettings.Band;
import com.beltarex.wifilib.app.AppSettings.SortOrder;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.networklist.AlphabetComparator;
import com.beltarex.wifilib.networklist.NetworkItem;
import com.beltarex.wifilib.networklist.NetworkItemViewHolder;
import com.beltarex.wifilib.networklist.NetworkListAdapter;
import com.beltarex.wifilib.networklist.NetworkListBuilder;
import com.beltarex.wifilib.networklist.StrengthComparator;
import com.beltarex.wifilib.service.ServiceState;
import com.beltarex.wifilib.service.ServiceStateListener;
import com.beltarex.wifilib.ui.dialogs.NetworkListSettingsDialog;
import com.beltarex.wifilib.ui.viewholders.MessageViewHolder;
import com.beltarex.wifimonitoring.R;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the nearby Wi-Fi networks, or a message when they can't be listed.
 */
public class NetworksFragment extends Fragment implements
        ScanResultsHolder.ScanResultsListener, ServiceStateListener, NetworkItemViewHolder.ExpandListener {

    /**
     * Static and shared by every instance; comparatorForSortType hands out one of the two on each
     * list build.
     */
    private static final Comparator<NetworkItem> strengthComparator = new StrengthComparator();
    private static final Comparator<NetworkItem> alphabetComparator = new AlphabetComparator();

    /**
     * Set in onCreateView and used in onDestroyView to null the bound view fields again.
     */
    private Unbinder unbinder;
    /**
     * Wraps messageContainer and exists only between onCreateView and onDestroyView, so
     * showMessage and showNetworkWidgets need a live view.
     */
    private MessageViewHolder messageViewHolder;
    /**
     * SSIDs of the groups the user has expanded. It starts empty, nothing here clears it, and it is passed to
     * the list builder on every load.
     */
    private final Set<String> expandedSsids = new HashSet<String>();
    /**
     * Created in onCreate with the detailed-info setting, attached to the RecyclerView in
     * onViewCreated, refilled by loadNetworkList and switched by reloadPreferences.
     */
    private NetworkListAdapter networkAdapter;
    /**
     * Both managers are fetched from the application context in onCreate and read on every
     * refresh.
     */
    private WifiManager wifiManager;
    private LocationManager locationManager;

    /**
     * The four fields below are package-private so the binding class can fill them in
     * onCreateView; unbind sets them back to null in onDestroyView.
     */
    @BindView(R.id.widgets_container)
    CoordinatorLayout widgetsContainer;

    @BindView(R.id.fragment_message_container)
    View messageContainer;

    @BindView(R.id.network_list)
    RecyclerView networkList;

    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;

    /**
     * These are read once at construction. reloadPreferences overwrites both in onResume() and after
     * request code 3.
     */
    private Band bandFilter = MonitoringApplication.getSettings().getBand();
    private SortOrder sortType = MonitoringApplication.getSettings().getSortOrder();

    /**
     * This runs 3000 ms after it is posted, so it re-checks isAdded() before touching the button.
     */
    private final Runnable hideFabTask = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) return;
            hideFab();
        }
    };

    /**
     * A SortOrder value other than the two handled here throws when the list is built, rather than
     * leaving the list unsorted.
     */
    private Comparator<NetworkItem> comparatorForSortType() {
        switch (sortType) {
            case BY_STRENGTH:
                return strengthComparator;
            case BY_ALPHABET:
                return alphabetComparator;
            default:
                throw new RuntimeException("Unknown network sort type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_networks, group, false);

        unbinder = ButterKnife.bind(this, view);
        // Must come after bind, because messageContainer is only set once bind has run.
        messageViewHolder = new MessageViewHolder(messageContainer);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views. The holder is released and nulled so the old view hierarchy is
        // not kept after the view is destroyed.
        unbinder.unbind();
        messageViewHolder.release();
        messageViewHolder = null;
    }

    @Override
    public void onPause() {
        // Listeners are removed before super.onPause(), the reverse of onResume(), which adds them
        // after super.onResume().
        MonitoringApplication.getInstance().removeServiceStateListener(this);
        MonitoringApplication.getScanResultsHolder().removeListener(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so scan and service callbacks do not arrive while the
        // fragment is paused.
        MonitoringApplication.getInstance().addServiceStateListener(this);
        MonitoringApplication.getScanResultsHolder().addListener(this);

        // Preferences are reloaded before refreshStatus, so the first list built on resume already
        // uses the current sort order, band and list mode.
        reloadPreferences();
        refreshStatus();
        showFabBriefly();
        showBandNotice();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // networkAdapter is created in onCreate(), so it must already be set when this runs.
        networkList.setLayoutManager(new LinearLayoutManager(requireContext()));
        networkList.setAdapter(networkAdapter);

        // Any touch-down on the list brings the button back and restarts its hide timer. Returning
        // false lets the list still handle the touch for scrolling and clicks.
        networkList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showFabBriefly();
                }

                return false;
            }
        });

        floatingActionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSettingsDialog();
                    }
                }
        );
    }

    @Override
    public void onScanUpdated() {
        // Scan callbacks can come after the fragment is detached; the isAdded() check stops
        // refreshStatus from touching views or calling requireActivity then.
        if (!isAdded()) return;
        refreshStatus();
    }

    @Override
    public void onServiceStateChanged(ServiceState state) {
        if (!isAdded()) return;
        refreshStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 re-reads the settings and rebuilds the list; every other code goes
        // to the superclass.
        if (requestCode == 3) {
            if (!isAdded()) return;

            reloadPreferences();
            refreshStatus();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onExpand(String ssid) {
        // Toggles membership: an unseen SSID is added and a known one removed. The whole list is
        // then rebuilt.
        if (expandedSsids.contains(ssid)) {
            expandedSsids.remove(ssid);
        } else {
            expandedSsids.add(ssid);
        }

        refreshStatus();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Marks the fragment as contributing items to the options menu.
        setHasOptionsMenu(true);

        Context appContext = MonitoringApplication.getInstance().getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        // Built here, before onViewCreated and onResume, so the RecyclerView can take it and
        // reloadPreferences can call setListMode on it.
        networkAdapter = new NetworkListAdapter(this, MonitoringApplication.getSettings().isDetailedNetworksInfo());
    }

    // -- Private methods ---

    private void hideFab() {
        floatingActionButton.hide();
    }

    private void showNetworkWidgets() {
        messageViewHolder.hide();
        widgetsContainer.setVisibility(View.VISIBLE);
    }

    private void loadNetworkList() {
        // Groups the holder's current scan results into a map of string to result lists. The
        // visible items are then built from that map, the expanded SSIDs, the connected SSID and
        // BSSID, the chosen comparator and the band filter.
        Map<String, List<ScanResult>> summarizedScanResults = NetworkListBuilder
                .groupScanResults(MonitoringApplication.getScanResultsHolder().getScanResults());

        // Read fresh on each load, so the SSID and BSSID passed below match the connection at this
        // moment.
        WifiInfo info = wifiManager.getConnectionInfo();
        List<NetworkItem> networkItems = NetworkListBuilder.buildNetworkList(
                new NetworkListBuilder.NetworkListParams(
                        summarizedScanResults,
                        expandedSsids,
                        WifiInfoUtils.getSsid(info),
                        WifiInfoUtils.getBssid(info),
                        comparatorForSortType(),
                        bandFilter
                )
        );

        // Replaces the adapter's items on every refresh, including each expand toggle.
        networkAdapter.setNetworks(networkItems);
    }

    private void refreshStatus() {
        // Example: Wi-Fi enabled, service ON, API 29, GPS and network location both off gives the
        // location message, whose button opens location settings. With either provider on, the
        // widgets are shown and the list is rebuilt.
        final int wifiState = wifiManager.getWifiState();

        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED: {
                // The service check comes first, so the service-off message takes priority over
                // the location message.
                if (MonitoringApplication.getInstance().getServiceState() != ServiceState.ON) {
                    showMessage(
                            R.string.message_service_off,
                            R.drawable.message_service_off,
                            0,
                            null
                    );

                    return;
                }

                // Before API 23 the location check is skipped and the list is always shown once
                // the service is ON.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                        !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                    showMessage(
                            R.string.message_location_services_off,
                            R.drawable.message_location_off,
                            R.string.turn_on_location_services,
                            new MessageViewHolder.LocationSettingsClickListener(requireActivity())
                    );
                } else {
                    showNetworkWidgets();
                    loadNetworkList();
                }
            }
            break;
            // From Android 10 on the message has no "turn on Wi-Fi" button
            case WifiManager.WIFI_STATE_DISABLING:
                showMessage(
                        R.string.wifi_state_disabling,
                        R.drawable.message_wifi_off,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 :
                                R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener()
                );
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                showMessage(
                        R.string.wifi_state_disabled,
                        R.drawable.message_wifi_off,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 :
                                R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener()
                );
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
            // The default case also catches any state value not listed here and shows the
            // unknown-state message.
            default:
                showMessage(
                        R.string.wifi_state_unknown,
                        R.drawable.message_wifi_off,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 :
                                R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener()
                );
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                showMessage(
                        R.string.wifi_state_enabling,
                        R.drawable.message_wifi_off,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 :
                                R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener()
                );
                break;
        }
    }

    private void showFabBriefly() {
        // Example: a call at t=0 posts the task for t=3000. Another call at t=2000 removes it and
        // posts it for t=5000, so the button hides 3000 ms after the last call.
        final int hideDelay = 3000;

        if (!floatingActionButton.isShown()) {
            floatingActionButton.show();
        }

        // Reset timer
        floatingActionButton.removeCallbacks(hideFabTask);
        floatingActionButton.postDelayed(hideFabTask, hideDelay);
    }

    private void showNotice(int message) {
        // Snackbar is used on API 22 and later, anchored in widgetsContainer; older versions get a
        // long Toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Snackbar.make(widgetsContainer, message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void showMessage(
            int messageText, int messageIcon, int buttonText, View.OnClickListener buttonListener
    ) {
        // The message and the widget container are shown in turn: this hides the container, and
        // showNetworkWidgets does the reverse.
        messageViewHolder.showMessage(messageText, messageIcon, buttonText, buttonListener);
        widgetsContainer.setVisibility(View.GONE);
    }

    private void showBandNotice() {
        // A notice appears only when the service is ON and 5 GHz is supported; ALL_BANDS shows
        // nothing. The band is read from settings again here, not from bandFilter.
        if (MonitoringApplication.getInstance().getServiceState() == ServiceState.ON
                && WifiInfoUtils.is5GhzSupported) {
            Band band = MonitoringApplication.getSettings().getBand();

            switch (band) {
                case ONLY_2GHZ:
                    showNotice(R.string.band_2ghz_label);
                    break;
                case ONLY_5GHZ:
                    showNotice(R.string.band_5ghz_label);
                    break;
                case ALL_BANDS:
                    break; // Do nothing
                default:
                    // An unexpected band value is reported to Crashlytics instead of thrown, so
                    // resume goes on without a notice.
                    FirebaseCrashlytics.getInstance().recordException(
                            new RuntimeException("Unknown bands value: " + band)
                    );
            }
        }
    }

    private void openSettingsDialog() {
        // Passes this fragment to the dialog factory; the tag names the dialog in the activity's
        // fragment manager.
        NetworkListSettingsDialog.newInstance(this)
                .show(requireActivity().getSupportFragmentManager(), "NetworkListSettingsDialog");
    }

    private void reloadPreferences() {
        // networkAdapter must already exist, since this is called from onResume() and onActivityResult.
        sortType = MonitoringApplication.getSettings().getSortOrder();
        bandFilter = MonitoringApplication.getSettings().getBand();
        // setListMode keeps the adapter's detailed-info flag in step with the current settings.
        networkAdapter.setListMode(MonitoringApplication.getSettings().isDetailedNetworksInfo());
    }

}
