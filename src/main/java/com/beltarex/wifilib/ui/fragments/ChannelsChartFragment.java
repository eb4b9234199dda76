/*
 * Drives the channel chart screen: lifecycle callbacks bind the views, read the saved band choice
 * and attach or detach a ChannelPresenter. Scan results from the presenter arrive through
 * onDataUpdate and are split between the two band charts. updateWifiState decides whether the
 * charts or a message are shown, and it is the only place that subscribes the presenter. It runs
 * on start and again whenever the service-state or Wi-Fi-state listeners fire. A floating button
 * opens a settings dialog and hides itself three seconds after the last press or resume, using one
 * Runnable that is re-posted on each press.
 */
package com.beltarex.wifilib.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import monitor.wifi.core.data.listeners.ChannelDataListener;
import monitor.wifi.core.data.channels.ChannelPresenter;
import monitor.wifi.core.data.channels.ChannelScanResult;
import lib.shared.core.wifi.WifiStateMonitor;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.service.ServiceState;
import com.beltarex.wifilib.service.ServiceStateListener;
import com.beltarex.wifilib.ui.dialogs.ChannelChartSettingsDialog;
import com.beltarex.wifilib.ui.viewholders.ChannelChartViewHolder;
import com.beltarex.wifilib.ui.viewholders.MessageViewHolder;
import com.beltarex.wifimonitoring.R;

/**
 * Shows channel charts for the 2.4 GHz and 5 GHz bands, or a message in their place when Wi-Fi,
 * location or the monitoring service is off. The presenter lives from onCreate to onDestroy, longer
 * than the views, which are bound in onCreateView and released in onDestroyView.
 */
public class ChannelsChartFragment extends Fragment implements ServiceStateListener,
        WifiStateMonitor.WifiStateListener, ChannelDataListener<ChannelScanResult> {
    /**
     * Returned by ButterKnife.bind in onCreateView; unbind in onDestroyView clears the bound view
     * fields, so they must not be used after that.
     */
    private Unbinder unbinder;

    @BindView(R.id.widgets_container)
    View widgetsContainer;
    @BindView(R.id.floating_button)
    FloatingActionButton floatingActionButton;

    @BindView(R.id.message_container)
    View messageContainer;

    @BindView(R.id.band_section_2ghz)
    View channelChart2GHzSection;
    @BindView(R.id.band_section_5ghz)
    View channelChart5GHzSection;

    /**
     * Resolved once at bind time and passed as the section titles to the two chart view holders.
     */
    @BindString(R.string.band_section_header_2ghz)
    String band2GHzHeader;
    @BindString(R.string.band_section_header_5ghz)
    String band5GHzHeader;
    @BindString(R.string.hertz)
    String hertzString;
    @BindString(R.string.gigahertz)
    String gigahertzString;

    private MessageViewHolder messageViewHolder;
    /**
     * Created in onCreate and released in onDestroy, so it survives view recreation, while
     * subscribing follows onStart and onStop through updateWifiState.
     */
    private ChannelPresenter channelPresenter;
    /**
     * Read in updateWifiState to choose between the charts and one of the messages.
     */
    private WifiManager wifiManager;
    private LocationManager locationManager;

    private ChannelChartViewHolder chart2GHzViewHolder;
    private ChannelChartViewHolder chart5GHzViewHolder;

    /**
     * Null until the first loadBandSettings call; a null value matches neither ONLY_ case in
     * updateBandVisibility, so both sections show.
     */
    private AppSettings.Band band;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_channels, container, false);

        // Binding must come before the view holders below are built, since they take the bound
        // section views and header strings.
        unbinder = ButterKnife.bind(this, view);

        messageViewHolder = new MessageViewHolder(messageContainer);

        // Shared by both charts and the container: a press reveals the floating button and
        // restarts its hide timer, a release becomes performClick and is consumed, and every other
        // action is left unconsumed.
        View.OnTouchListener listener = (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                showFloatingButtonAutoHide();
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
                return true;
            }

            return false;
        };

        // Each holder wraps one band section with its header and the shared listener; the
        // container gets the same listener below, so touches anywhere in the content keep the
        // button visible.
        chart2GHzViewHolder = new ChannelChartViewHolder(channelChart2GHzSection, 0, band2GHzHeader, listener);
        chart5GHzViewHolder = new ChannelChartViewHolder(channelChart5GHzSection, 1, band5GHzHeader, listener);

        widgetsContainer.setOnTouchListener(listener);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter outlives the views, so it is released only here, after onDestroyView has
        // already run.
        channelPresenter.release();
        channelPresenter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After unbind the view fields are cleared, so the holders wrapping those views are
        // released and dropped as well; the next onCreateView rebuilds them.
        unbinder.unbind();

        messageViewHolder.release();
        messageViewHolder = null;

        chart2GHzViewHolder.release();
        chart2GHzViewHolder = null;
        chart5GHzViewHolder.release();
        chart5GHzViewHolder = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The band is reloaded on every resume, so a change made while the screen was away takes
        // effect, and the presenter receives it too.
        loadBandSettings();
        updateBandVisibility();

        showFloatingButtonAutoHide();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The presenter is attached only when the Wi-Fi, service and location checks of
        // updateWifiState pass. Anything registered here must be removed again in onStop.
        updateWifiState();

        MonitoringApplication.getInstance().addServiceStateListener(this);
        MonitoringApplication.getWifiStateMonitor().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unsubscribed unconditionally; the next onStart runs updateWifiState, which subscribes
        // again only if its checks still pass.
        channelPresenter.unsubscribe();

        MonitoringApplication.getWifiStateMonitor().removeListener(this);
        MonitoringApplication.getInstance().removeServiceStateListener(this);

        // Cleared while stopped; after the next onStart they are filled again only by new
        // presenter data.
        chart2GHzViewHolder.clearChart();
        chart5GHzViewHolder.clearChart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        wifiManager = (WifiManager) MonitoringApplication.getInstance()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) MonitoringApplication.getInstance()
                .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // init runs once per fragment instance and is paired with release in onDestroy.
        channelPresenter = new ChannelPresenter();
        channelPresenter.init();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        floatingActionButton.setOnClickListener(v -> showChannelSettings());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 re-reads the band choice and updates the sections, with the isAdded check
        // skipping the work once the fragment is detached; every other code goes to the
        // superclass.
        if(requestCode == 3) {
            if(!isAdded()) return;

            loadBandSettings();
            updateBandVisibility();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadBandSettings() {
        band = MonitoringApplication.getSettings().getBand();
        channelPresenter.setBand(band);
    }

    private void updateBandVisibility() {
        // Example: ONLY_5GHZ hides the 2.4 GHz section and keeps 5 GHz, ONLY_2GHZ does the
        // reverse, and any other value, null included, shows both.
        channelChart2GHzSection.setVisibility(band == AppSettings.Band.ONLY_5GHZ ? View.GONE : View.VISIBLE);
        channelChart5GHzSection.setVisibility(band == AppSettings.Band.ONLY_2GHZ ? View.GONE : View.VISIBLE);
    }

    private void showFloatingButtonAutoHide() {
        // Removing the pending callback before posting restarts the 3000 ms timer, so with presses
        // at 0 s and 2 s the button hides at 5 s, not 3 s.
        if(!floatingActionButton.isShown()) floatingActionButton.show();

        floatingActionButton.removeCallbacks(autoHideRunnable);
        floatingActionButton.postDelayed(autoHideRunnable, 3_000);
    }

    private void showChannelSettings() {
        ChannelChartSettingsDialog.newInstance(this)
                .show(requireActivity().getSupportFragmentManager(), "ChannelChartSettingsDialog");
    }

    /**
     * Pairs with showMessage: each switches the charts container and the message in opposite
     * directions.
     */
    private void showContent() {
        messageViewHolder.hide();
        widgetsContainer.setVisibility(View.VISIBLE);
    }

    private void showMessage(int messageText, int messageIcon, int buttonText,
                             View.OnClickListener buttonClickListener) {
        messageViewHolder.showMessage(messageText, messageIcon, buttonText, buttonClickListener);
        widgetsContainer.setVisibility(View.GONE);
    }

    private void hideFloatingButton() {
        floatingActionButton.hide();
    }

    @Override
    public void onServiceStateChanged(ServiceState state) {
        // Listener callbacks can arrive after the fragment is detached; the isAdded check keeps
        // updateWifiState from touching views or calling requireActivity then.
        if(!isAdded()) return;

        updateWifiState();
    }

    @Override
    public void onWifiStateChanged() {
        if(!isAdded()) return;

        updateWifiState();
    }

    private void updateWifiState() {
        // Every state other than enabled shows a message; on Android Q and later the button text
        // passed is 0 instead of the turn_on_wifi string.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLING:
                showMessage(R.string.wifi_state_disabling, R.drawable.message_wifi_off,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 : R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener());
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                showMessage(R.string.wifi_state_disabled, R.drawable.message_wifi_off,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 : R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener());
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                showMessage(R.string.wifi_state_enabling, R.drawable.message_wifi_off,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 : R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener());
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                // Enabled Wi-Fi also needs the monitoring service on and, from Android M, a GPS or
                // network location provider before the charts show and the presenter is
                // subscribed; subscribe can run again on each state change while these hold.
                if(MonitoringApplication.getInstance().getServiceState() == ServiceState.ON) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            showContent();
                            channelPresenter.subscribe(this);
                        }
                        else
                            showMessage(R.string.message_location_services_off, R.drawable.message_location_off,
                                    R.string.turn_on_location_services, new MessageViewHolder.LocationSettingsClickListener(requireActivity()));
                    }
                    else {
                        showContent();
                        channelPresenter.subscribe(this);
                    }
                }
                else{
                    // Unlike the other message cases, this one also unsubscribes the presenter.
                    showMessage(R.string.message_service_off, R.drawable.message_service_off,
                            0, null);
                    channelPresenter.unsubscribe();
                }
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                showMessage(R.string.wifi_state_unknown, R.drawable.message_wifi_off,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 : R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener());
                break;
        }
    }

    /**
     * Posted on the floating button by showFloatingButtonAutoHide; the isAdded check turns a late
     * run after detachment into a no-op.
     */
    private final Runnable autoHideRunnable = () -> {
        if(!isAdded()) return;

        hideFloatingButton();
    };

    @Override
    public void onDataUpdate(ChannelScanResult result) {
        // Visibility is reapplied on each result, so the sections follow the current band field
        // even when data arrives before the next resume or settings result.
        updateBandVisibility();

        // The result's 2.4 GHz data goes to the 2.4 GHz chart, and its 5 GHz data to the 5 GHz chart.
        chart2GHzViewHolder.showData(result.getData2GHz(), result.getChannelExtent2GHz());
        chart5GHzViewHolder.showData(result.getData5GHz(), result.getChannelExtent5GHz());
    }
}
