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
import monitor.wifi.core.settings.SettingsHost;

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
 * location or the monitoring service is off. The presenter lives from x0 to C0, longer than the
 * views, which are bound in B0 and released in E0.
 */
public class ChannelsChartFragment extends Fragment implements ServiceStateListener,
        SettingsHost.SettingsListener, ChannelDataListener<ChannelScanResult> {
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

    @BindString(R.string.band_section_header_2ghz)
    String band2GHzHeader;
    @BindString(R.string.band_section_header_5ghz)
    String band5GHzHeader;
    @BindString(R.string.hertz)
    String hertzString;
    @BindString(R.string.gigahertz)
    String gigaString;

    private MessageViewHolder messageViewHolder;
    private ChannelPresenter channelPresenter;
    private WifiManager wifiManager;
    private LocationManager locationManager;

    private ChannelChartViewHolder chart2GHzViewHolder;
    private ChannelChartViewHolder chart5GHzViewHolder;

    private AppSettings.Band band;

    @NonNull
    @Override
    public View B0(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_channels, container, false);

        unbinder = ButterKnife.b(this, view);

        messageViewHolder = new MessageViewHolder(messageContainer);

        // Shared by both charts and the container. Every press shows the floating button and
        // restarts its hide timer. Only the release is consumed, after performClick, so click and
        // accessibility handling still see a click.
        View.OnTouchListener listener = (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                showFloatingButtonAutoHide();
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
                return true;
            }

            return false;
        };

        chart2GHzViewHolder = new ChannelChartViewHolder(channelChart2GHzSection, 0, band2GHzHeader, listener);
        chart5GHzViewHolder = new ChannelChartViewHolder(channelChart5GHzSection, 1, band5GHzHeader, listener);

        widgetsContainer.setOnTouchListener(listener);

        return view;
    }

    @Override
    public void C0() {
        super.C0();

        channelPresenter.k();
        channelPresenter = null;
    }

    @Override
    public void E0() {
        super.E0();

        unbinder.a();

        messageViewHolder.c();
        messageViewHolder = null;

        chart2GHzViewHolder.e();
        chart2GHzViewHolder = null;
        chart5GHzViewHolder.e();
        chart5GHzViewHolder = null;
    }

    @Override
    public void S0() {
        super.S0();

        loadBandSettings();
        updateBandVisibility();

        showFloatingButtonAutoHide();
    }

    @Override
    public void U0() {
        super.U0();

        // The presenter is attached here only while the service is ON. Otherwise updateWifiState
        // attaches it later. Anything registered here must be removed again in V0.
        if(MonitoringApplication.b().g() == ServiceState.ON)
            channelPresenter.i(this);

        MonitoringApplication.b().a(this);
        MonitoringApplication.v().g(this);
    }

    @Override
    public void V0() {
        super.V0();

        channelPresenter.h();

        MonitoringApplication.v().k(this);
        MonitoringApplication.b().p(this);

        chart2GHzViewHolder.b();
        chart5GHzViewHolder.b();
    }

    @Override
    public void x0(@Nullable Bundle savedInstanceState) {
        super.x0(savedInstanceState);

        I1(true);

        // The application context is used, so the managers do not hold a reference to the
        // activity.
        wifiManager = (WifiManager) MonitoringApplication.b()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) MonitoringApplication.b()
                .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        channelPresenter = new ChannelPresenter();
        channelPresenter.j();
    }

    @Override
    public void W0(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.W0(view, savedInstanceState);

        floatingActionButton.setOnClickListener(view1 -> showChannelSettings());
    }

    @Override
    public void s0(int requestCode, int resultCode, Intent data) {
        // Request code 3 reloads the band whatever the result code is. Other codes go to the
        // superclass.
        if(requestCode == 3) {
            if(!i0()) return;

            loadBandSettings();
            updateBandVisibility();
        }
        else
            super.s0(requestCode, resultCode, data);
    }

    private void loadBandSettings() {
        // This must run before updateBandVisibility, which reads the band field.
        band = MonitoringApplication.o().o();
        channelPresenter.o(band);
    }

    private void updateBandVisibility() {
        // Any band other than the two ONLY_ values, including null, shows both sections.
        channelChart2GHzSection.setVisibility(band == AppSettings.Band.ONLY_5GHZ ? View.GONE : View.VISIBLE);
        channelChart5GHzSection.setVisibility(band == AppSettings.Band.ONLY_2GHZ ? View.GONE : View.VISIBLE);
    }

    private void showFloatingButtonAutoHide() {
        // The earlier hide is removed before the new one is posted, so repeated touches extend the
        // timer instead of stacking it. A touch at 0 s and another at 2 s hide the button at 5 s.
        if(!floatingActionButton.isShown()) floatingActionButton.t();

        floatingActionButton.removeCallbacks(autoHideRunnable);
        floatingActionButton.postDelayed(autoHideRunnable, 3_000);
    }

    private void showChannelSettings() {
        ChannelChartSettingsDialog.l2(this)
                .d2(A().t(), "ChannelChartSettingsDialog");
    }

    private void showContent() {
        messageViewHolder.a();
        widgetsContainer.setVisibility(View.VISIBLE);
    }

    private void showMessage(int messageText, int messageIcon, int buttonText,
                             View.OnClickListener buttonClickListener) {
        messageViewHolder.b(messageText, messageIcon, buttonText, buttonClickListener);
        widgetsContainer.setVisibility(View.GONE);
    }

    private void hideFloatingButton() {
        floatingActionButton.l();
    }

    @Override
    public void n(ServiceState state) {
        if(!i0()) return;

        updateWifiState();
    }

    @Override
    public void k() {
        if(!i0()) return;

        updateWifiState();
    }

    private void updateWifiState() {
        // States outside these five leave the current view unchanged.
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
                if(MonitoringApplication.b().g() == ServiceState.ON) {
                    // From API 23 scan results need location services, and either the GPS or the
                    // network provider is enough. Older versions skip this check.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            showContent();
                            channelPresenter.i(this);
                        }
                        else
                            showMessage(R.string.message_location_services_off, R.drawable.message_location_off,
                                    R.string.turn_on_location_services, new MessageViewHolder.LocationSettingsClickListener(A()));
                    }
                    else {
                        showContent();
                        channelPresenter.i(this);
                    }
                }
                else{
                    // No button is offered here, and the presenter is stopped while the service is
                    // off.
                    showMessage(R.string.message_service_off, R.drawable.message_service_off,
                            0, null);
                    channelPresenter.h();
                }
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                showMessage(R.string.wifi_state_unknown, R.drawable.message_wifi_off,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0 : R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener());
                break;
        }
    }

    private final Runnable autoHideRunnable = () -> {
        if(!i0()) return;

        hideFloatingButton();
    };

    @Override
    public void h(ChannelScanResult result) {
        // Visibility is applied again on each result, so a band change also shows up without a
        // lifecycle call.
        updateBandVisibility();

        // The result's a and b values go to the 2.4 GHz chart, and c and d go to the 5 GHz chart.
        chart2GHzViewHolder.f(result.a(), result.b());
        chart5GHzViewHolder.f(result.c(), result.d());
    }
}
