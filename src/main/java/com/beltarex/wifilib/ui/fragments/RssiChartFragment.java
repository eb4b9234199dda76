/*
 * Shows a live chart of signal readings for nearby networks, with a legend list that switches
 * SSIDs in and out of an excluded set. onCreate builds the presenter and gets the system services,
 * and onCreateView binds the views. onStart checks Wi-Fi, service and location state and
 * subscribes to the presenter only when all three pass; onStop unsubscribes and clears the chart.
 * Each snapshot replaces the chart data, slides the time axis so it ends at the current moment and
 * refreshes the legend. Wi-Fi and service changes rerun the same check, and a settings button
 * appears on touch and hides itself three seconds later.
 */
package com.beltarex.wifilib.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import monitor.wifi.core.AppTiming;
import monitor.wifi.core.data.listeners.ChannelDataListener;
import monitor.wifi.core.data.rssi.RssiPresenter;
import monitor.wifi.core.data.rssi.RssiSnapshot;
import monitor.wifi.core.model.ConnectionLabels;
import monitor.wifi.core.model.ScanResultList;
import monitor.wifi.core.util.FontUtils;
import monitor.wifi.core.util.SsidColors;
import lib.shared.core.util.WifiInfoUtils;
import lib.shared.core.wifi.WifiStateMonitor;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.service.ServiceState;
import com.beltarex.wifilib.service.ServiceStateListener;
import com.beltarex.wifilib.ui.dialogs.RssiChartSettingsDialog;
import com.beltarex.wifilib.ui.viewholders.MessageViewHolder;
import com.beltarex.wifilib.ui.views.ColorView;
import com.beltarex.wifimonitoring.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RssiChartFragment extends Fragment
        implements ChannelDataListener<RssiSnapshot>,
                   ServiceStateListener,
                   WifiStateMonitor.WifiStateListener {

    /**
     * Time the settings button stays visible after the latest touch or resume before hideFabTask
     * hides it.
     */
    private static final int FAB_HIDE_DELAY_MILLIS = 3000;

    @BindView(R.id.chart_rssi_chart)
    LineChart chart;

    @BindView(R.id.chart_rssi_chart_container)
    View chartViewContainer;

    @BindView(R.id.chart_rssi_message_container)
    View messageContainer;

    @BindView(R.id.chart_rssi_widgets_container)
    View widgetsContainer;

    @BindView(R.id.chart_rssi_fab)
    FloatingActionButton floatingActionButton;

    @BindView(R.id.chart_rssi_legend)
    RecyclerView legend;

    /**
     * The legend uses this background for the row whose raw SSID matches the connected network
     * label, and the next color for every other row.
     */
    @BindColor(R.color.scanResultColorContainerConnectedNetwork)
    int colorBackgroundConnectedNetwork;

    @BindColor(R.color.scanResultColorContainerOtherNetworks)
    int colorBackgroundDefault;

    /**
     * One instance serves the x axis for all updates and turns the seconds-since-start values set
     * in onDataUpdate into clock labels.
     */
    private final TimeAxisFormatter axisFormatter = new TimeAxisFormatter();
    /**
     * May run up to FAB_HIDE_DELAY_MILLIS after it was posted, so it returns early when isAdded() is
     * false before touching the button.
     */
    private final Runnable hideFabTask = () -> {
        if (!isAdded()) return;

        hideFab();
    };

    /**
     * Created in onCreate and released in onDestroy, so it outlives any single view. It is nulled
     * after release and must not be used after that.
     */
    private RssiPresenter presenter;
    private Unbinder unbinder;
    private MessageViewHolder messageViewHolder;
    private WifiManager wifiManager;
    private LocationManager locationManager;

    /**
     * Created in onViewCreated, before onStart can subscribe, so onDataUpdate finds it set.
     */
    private SsidListAdapter ssidListAdapter;

    /**
     * Width of the x-axis window in seconds. onDataUpdate sets the axis minimum this far before
     * the current time.
     */
    private int visibleWindowSeconds;

    private void hideFab() {
        floatingActionButton.hide();
    }

    /**
     * The widgets and the message panel are shown in turn: this method hides the message and
     * reveals the chart area, and showMessage does the reverse.
     */
    private void showWidgets() {
        messageViewHolder.hide();
        widgetsContainer.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("SameParameterValue")
    private void showMessage(
            int messageResId,
            int imageResId,
            int actionResId,
            View.OnClickListener listener) {

        messageViewHolder.showMessage(messageResId, imageResId, actionResId, listener);
        widgetsContainer.setVisibility(View.GONE);
    }

    private void openSettingsDialog() {
        RssiChartSettingsDialog.newInstance(this).show(requireActivity().getSupportFragmentManager(), "RssiChartSettingsDialog");
    }

    private void configureChart() {
        final int chartTextColor = Color.LTGRAY;
        final int gridColor = Color.DKGRAY;

        // Turns off the description, the right axis, the chart legend and highlights on tap or
        // drag; the RecyclerView below the chart serves as the legend.
        chart.setDescription(null);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setMaxVisibleValueCount(Integer.MAX_VALUE);

        final YAxis yAxis = chart.getAxisLeft();
        // Fixed y bounds keep the scale from rescaling between updates.
        yAxis.setAxisMinimum(-100f);
        yAxis.setAxisMaximum(-20f);
        yAxis.setGridColor(gridColor);
        yAxis.setTypeface(FontUtils.getTypeface());
        yAxis.setTextColor(chartTextColor);

        final XAxis xAxis = chart.getXAxis();
        xAxis.setGridColor(gridColor);
        xAxis.setTypeface(FontUtils.getTypeface());
        xAxis.setTextColor(chartTextColor);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(axisFormatter);
    }

    /**
     * Chooses between the chart and a message panel. It checks, in order, that Wi-Fi is enabled,
     * that the service is ON and, on API 23+, that location is on, and it shows the widgets and
     * subscribes only when all three pass. Example: Wi-Fi enabled, service ON, and both the GPS
     * and network providers off on API 28 gives the location message.
     */
    private void updateWifiState() {
        final int wifiState = wifiManager.getWifiState();
        final boolean wifiOn = wifiState == WifiManager.WIFI_STATE_ENABLED;

        if (wifiOn) {
            if (MonitoringApplication.getInstance().getServiceState() == ServiceState.ON) {
                boolean locationDisabledError = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Location counts as off only when both the GPS and network providers are
                    // disabled; either one being enabled is enough. Below API 23 the check is
                    // skipped and the flag stays false.
                    locationDisabledError =
                            !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }

                if (locationDisabledError) {
                    showMessage(
                            R.string.message_location_services_off,
                            R.drawable.message_location_off,
                            R.string.turn_on_location_services,
                            new MessageViewHolder.LocationSettingsClickListener(requireActivity()));
                } else {
                    showWidgets();
                    presenter.subscribe(this);
                }
            } else {
                showMessage(R.string.message_service_off, R.drawable.message_service_off, 0, null);
                // With the service off, updates stop. The fragment subscribes again once a service
                // change reruns this method with the service ON.
                presenter.unsubscribe();
            }
        } else {
            int messageResId;

            // Any state other than disabling, disabled and enabling, including WIFI_STATE_UNKNOWN,
            // gets the unknown message.
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLING: {
                    messageResId = R.string.wifi_state_disabling;

                    break;
                }

                case WifiManager.WIFI_STATE_DISABLED: {
                    messageResId = R.string.wifi_state_disabled;

                    break;
                }

                case WifiManager.WIFI_STATE_ENABLING: {
                    messageResId = R.string.wifi_state_enabling;

                    break;
                }

                default: {
                    messageResId = R.string.wifi_state_unknown;
                }
            }

            final int buttonTextResId;

            // From API 29 apps cannot turn Wi-Fi on themselves, so the button text is 0, the same
            // value the service-off message passes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                buttonTextResId = R.string.turn_on_wifi;
            } else {
                buttonTextResId = 0;
            }

            showMessage(
                    messageResId,
                    R.drawable.message_wifi_off,
                    buttonTextResId,
                    new MessageViewHolder.WifiEnableClickListener());
        }
    }

    /**
     * Shows the button if it is hidden and restarts the hide timer. Removing the pending task
     * first makes repeated touches push the hide back to 3000 ms after the latest touch, instead
     * of queuing several hides. Example: touches at 0 ms and 2000 ms hide the button at 5000 ms.
     */
    private void showFabTemporarily() {
        if (!floatingActionButton.isShown()) {
            floatingActionButton.show();
        }

        floatingActionButton.removeCallbacks(hideFabTask);
        floatingActionButton.postDelayed(hideFabTask, FAB_HIDE_DELAY_MILLIS);
    }

    /**
     * Reads the time window, display option and line option from settings. It runs on resume and
     * when a result with request code 3 arrives, so changes take effect without recreating the
     * fragment.
     */
    private void applyPreferences() {
        visibleWindowSeconds = MonitoringApplication.getSettings().getRssiChartTimeWindow();
        presenter.setDisplayOption(MonitoringApplication.getSettings().getRssiChartDisplayOption());
        presenter.setLineOption(MonitoringApplication.getSettings().getRssiChartLineOption());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;

        rootView = inflater.inflate(R.layout.fragment_chart_rssi, container, false);
        // The Unbinder kept here is used in onDestroyView, which nulls the bound fields.
        unbinder = ButterKnife.bind(this, rootView);
        // messageContainer is only set by the bind call above, so this line must follow it.
        messageViewHolder = new MessageViewHolder(messageContainer);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter lives across view recreation, so it is released here and not in
        // onDestroyView.
        presenter.release();
        presenter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this call the @BindView fields stay null until the next onCreateView.
        unbinder.unbind();
        messageViewHolder.release();
        messageViewHolder = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        applyPreferences();
        // Each return to the foreground briefly reveals the settings button.
        showFabTemporarily();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Subscribes only when the Wi-Fi, service and location checks pass. Later service or Wi-Fi
        // changes go through updateWifiState again, which subscribes or unsubscribes.
        updateWifiState();

        // The listeners are registered after the first check and removed in onStop, so callbacks
        // arrive only between start and stop.
        MonitoringApplication.getInstance().addServiceStateListener(this);
        MonitoringApplication.getWifiStateMonitor().addListener(this);

        // Read on every start, and again with the other settings when they change.
        visibleWindowSeconds = MonitoringApplication.getSettings().getRssiChartTimeWindow();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops snapshots before the chart is cleared below, then removes the listeners registered
        // in onStart.
        presenter.unsubscribe();

        MonitoringApplication.getWifiStateMonitor().removeListener(this);
        MonitoringApplication.getInstance().removeServiceStateListener(this);

        // getData can be null when no snapshot has arrived since the last clear, so the values are
        // cleared only when data exists. chart.clear then drops the data from the chart.
        final LineData lineData = chart.getData();

        if (lineData != null) {
            lineData.clearValues();
        }

        chart.clear();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is built with each view, so onDataUpdate always feeds the legend of the
        // current view.
        ssidListAdapter = new SsidListAdapter();

        legend.setLayoutManager(new LinearLayoutManager(requireContext()));
        legend.setAdapter(ssidListAdapter);

        configureChart();

        // ACTION_DOWN reveals the button and returns false, which leaves the event to the view's
        // own touch handling. ACTION_UP performs a click and consumes the event.
        final View.OnTouchListener onTouchListener = (v, event) -> {
            boolean result = false;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showFabTemporarily();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
                result = true;
            }

            return result;
        };

        // The same listener is set on both the container and the chart, so a touch on either one
        // reveals the button.
        chartViewContainer.setOnTouchListener(onTouchListener);
        chart.setOnTouchListener(onTouchListener);

        // The settings dialog gets this fragment through newInstance.
        floatingActionButton.setOnClickListener(v -> openSettingsDialog());
    }

    @Override
    public void onDataUpdate(RssiSnapshot snapshot) {
        // Each snapshot replaces the chart data whole, rather than appending entries.
        chart.setData(snapshot.getLineData());

        // X values are seconds since AppTiming.startTimeMillis. Example: 600000 ms after start
        // with a 60-second window, the axis spans 540 to 600, and TimeAxisFormatter labels those
        // values as the clock times of those moments.
        final float currentTimeSeconds = (System.currentTimeMillis() - AppTiming.startTimeMillis) / 1000f;

        chart.getXAxis().setAxisMaximum(currentTimeSeconds);
        chart.getXAxis().setAxisMinimum(currentTimeSeconds - visibleWindowSeconds);
        chart.invalidate();

        // The legend is rebuilt from the snapshot's scan results on every update.
        ssidListAdapter.updateScanResults(snapshot.getScanResults());
    }

    @Override
    public void onWifiStateChanged() {
        // Callbacks can arrive while the fragment is not added. updateWifiState needs
        // requireActivity and the bound views, so the method returns early in that case.
        if (!isAdded()) return;

        updateWifiState();
    }

    @Override
    public void onServiceStateChanged(ServiceState state) {
        if (!isAdded()) return;

        updateWifiState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 reapplies the preferences; any other result goes to the default
        // handling.
        if (requestCode == 3) {
            if (!isAdded()) return;

            applyPreferences();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Both services are fetched from the application context once per fragment instance, then
        // reused by updateWifiState and the legend.
        wifiManager =
                (WifiManager) MonitoringApplication.getInstance().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

        locationManager =
                (LocationManager) MonitoringApplication.getInstance().getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);

        // init runs once here, and its counterpart, release, runs in onDestroy.
        presenter = new RssiPresenter();
        presenter.init();
    }

    /**
     * Formats x values as hours, minutes and seconds in the device's default locale.
     */
    private static class TimeAxisFormatter extends ValueFormatter {
        private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        @Override
        public String getFormattedValue(float value) {
            // Seconds since the start are scaled to milliseconds and added to the start time, so
            // the label is the clock time of the reading. DateFormat.format accepts a Number.
            return timeFormat.format(AppTiming.startTimeMillis + (long) (value * 1000f));
        }
    }

    /**
     * Legend list backed by the latest ScanResultList. Each row shows a color, the SSID, the BSSID
     * and a checkbox tied to the excluded SSID setting, and tapping a row switches that SSID. The
     * list starts empty, so getItemCount is zero before the first snapshot.
     */
    class SsidListAdapter extends RecyclerView.Adapter<SsidListAdapter.ViewHolder> {

        /**
         * Set when the adapter is attached to a RecyclerView and cleared on detach;
         * onCreateViewHolder needs it to be set.
         */
        private LayoutInflater inflater;
        private ScanResultList scanResults = new ScanResultList();
        /**
         * Label built by ConnectionLabels for the current connection and recomputed on each
         * updateScanResults call. Rows compare their raw SSID against it.
         */
        private String connectedSsid;

        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.list_item_ssid_container)
            ViewGroup container;

            @BindView(R.id.list_item_color_bar)
            ColorView color;

            @BindView(R.id.list_item_ssid)
            TextView ssid;

            @BindView(R.id.list_item_bssid)
            TextView bssid;

            @BindView(R.id.list_item_visibility)
            CheckBox visibility;

            ViewHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.list_item_ssid, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The raw SSID drives connection matching, color and exclusion, while the display SSID
            // and the BSSID are only shown.
            final String bssid = scanResults.getBssid(position);
            final String ssid = scanResults.getSsid(position);
            final String ssidRaw = scanResults.getRawSsid(position);

            final boolean networkConnected;

            // An empty label marks no row as connected, even a row whose raw SSID is also empty. A
            // null label never matches either, since String.equals returns false for null.
            if ("".equals(connectedSsid)) {
                networkConnected = false;
            } else {
                networkConnected = ssidRaw.equals(connectedSsid);
            }

            // Color is chosen by raw SSID, so every BSSID of one network shares a color in the
            // legend.
            final int color = SsidColors.getColor(ssidRaw);
            // Checked means the SSID is not in the excluded list.
            final boolean selected = !MonitoringApplication.getSettings().getExcludedSsids().contains(ssidRaw);

            holder.color.setColor(color);

            holder.ssid.setText(ssid);
            holder.ssid.setTextColor(color);
            holder.ssid.setTypeface(FontUtils.getTypeface(), networkConnected ? Typeface.BOLD : Typeface.NORMAL);

            holder.bssid.setText(bssid);
            holder.visibility.setChecked(selected);
            holder.container.setBackgroundColor(
                    networkConnected ? colorBackgroundConnectedNetwork : colorBackgroundDefault);

            // Switches the SSID in or out of the excluded list and updates the checkbox without
            // rebinding, then writes the whole list back. Example: tapping a checked row adds its
            // SSID and unchecks the box, and tapping it again removes the SSID. The list read here
            // is changed before setExcludedSsids stores it.
            holder.container.setOnClickListener(v -> {
                final List<String> excludedSsids = MonitoringApplication.getSettings().getExcludedSsids();

                if (excludedSsids.contains(ssidRaw)) {
                    excludedSsids.remove(ssidRaw);
                    holder.visibility.setChecked(true);
                } else {
                    excludedSsids.add(ssidRaw);
                    holder.visibility.setChecked(false);
                }

                MonitoringApplication.getSettings().setExcludedSsids(excludedSsids);
            });
        }

        void updateScanResults(ScanResultList scanResults) {
            this.scanResults = scanResults;

            // With no connection info, both BSSID and SSID are null when the label is built.
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            final String bssid = wifiInfo != null ? WifiInfoUtils.getBssid(wifiInfo) : null;
            final String ssid = wifiInfo != null ? WifiInfoUtils.getSsid(wifiInfo) : null;

            connectedSsid = ConnectionLabels.getLabel(bssid, ssid);
            // Refreshes every row, because the list object itself has been replaced.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return scanResults.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            inflater = LayoutInflater.from(recyclerView.getContext());
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);

            inflater = null;
        }
    }
}
