/*
 * Lists the hosts that a subnet scan finds on the current Wi-Fi connection, with a progress bar,
 * and replaces the scan controls with a message when Wi-Fi is off or not connected. The FAB calls
 * toggleScan, which reads the DHCP info through connection() and starts or stops the HostScanner.
 * The scanner reports back through onHostFound and onProgress, which append to the hosts list
 * behind HostAdapter and move the progress bar. Wi-Fi state changes arrive only while the fragment
 * is resumed, and a lost connection stops any running scan. The scanner is a fragment field that
 * outlives the view, so onDestroyView stops it before the bound views are cleared.
 */
package com.beltarex.wifilib.ui.fragments;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.ui.viewholders.MessageViewHolder;
import com.beltarex.wifimonitoring.R;

import lib.shared.core.wifi.HostScanner;
import lib.shared.core.wifi.WifiStateMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the hosts of the current Wi-Fi subnet: the FAB starts a scan and stops a running one.
 * It reads the connection itself, so it works with monitoring off.
 */
public class ScanFragment extends Fragment implements WifiStateMonitor.WifiStateListener, HostScanner.Listener {

    /**
     * Looked up once through the application context, so it does not depend on the fragment being
     * attached.
     */
    private final WifiManager wifiManager =
            (WifiManager) MonitoringApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
    private final HostScanner scanner = new HostScanner();
    /** Address and name (or null) of each host found. */
    private final List<String[]> hosts = new ArrayList<>();
    private HostAdapter hostAdapter;
    private Unbinder unbinder;
    private MessageViewHolder messageViewHolder;

    @BindView(R.id.widgets_container)
    View widgetsContainer;

    @BindView(R.id.fragment_message_container)
    View messageContainer;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.host_list)
    RecyclerView hostList;

    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_scan, container, false);
        // Fills the @BindView fields below, so they are usable only after this line; the returned
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        messageViewHolder = new MessageViewHolder(messageContainer);
        hostAdapter = new HostAdapter();
        hostList.setLayoutManager(new LinearLayoutManager(requireContext()));
        hostList.setAdapter(hostAdapter);
        floatingActionButton.setOnClickListener(v -> toggleScan());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Results still on their way are dropped once the scan is stopped.
        scanner.stop();
        // Runs after the scan is stopped, since onHostFound and onProgress use bound views that
        // unbinding sets to null.
        unbinder.unbind();
        messageViewHolder.release();
        messageViewHolder = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause, so state changes touch the views only between
        // onResume and onPause.
        MonitoringApplication.getWifiStateMonitor().addListener(this);
    }

    @Override
    public void onPause() {
        MonitoringApplication.getWifiStateMonitor().removeListener(this);
        super.onPause();
    }

    /** The DHCP info of the Wi-Fi connection, or null when Wi-Fi is off or not connected. */
    private DhcpInfo connection() {
        final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // All three checks must pass: the enabled state, DHCP info present and a nonzero own
        // address; a zero ipAddress counts as not connected, because there would be no subnet to
        // scan.
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                && dhcpInfo != null && dhcpInfo.ipAddress != 0 ? dhcpInfo : null;
    }

    private void toggleScan() {
        final DhcpInfo dhcpInfo = connection();
        // A running scan is stopped even when the connection is gone. A new scan starts only with
        // connection info; otherwise the tap does nothing beyond refreshing the icon.
        if (scanner.isScanning()) {
            scanner.stop();
        } else if (dhcpInfo != null) {
            // Old rows and progress are cleared first, so the list shows only this scan's hosts.
            hosts.clear();
            hostAdapter.notifyDataSetChanged();
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            scanner.start(dhcpInfo.ipAddress, dhcpInfo.netmask, this);
        }
        // Refreshed in every branch, since the icon follows scanner.isScanning() rather than the
        // branch that was taken.
        updateFab();
    }

    private void updateFab() {
        floatingActionButton.setImageResource(scanner.isScanning() ? R.drawable.ic_cancel : R.drawable.ic_scan);
    }

    @Override
    public void onWifiStateChanged() {
        final int wifiState = wifiManager.getWifiState();
        // While connected, only the scan controls are shown, and a scan that is already running
        // keeps going.
        if (connection() != null) {
            messageViewHolder.hide();
            widgetsContainer.setVisibility(View.VISIBLE);
            return;
        }
        // Without a connection, any running scan is stopped and the icon is reset before the
        // controls are hidden.
        scanner.stop();
        updateFab();
        widgetsContainer.setVisibility(View.GONE);
        // Wi-Fi is on but not connected, so a disconnected message is shown instead of the generic
        // state message.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            messageViewHolder.showMessage(R.string.connection_message_disconnected, R.drawable.message_wifi_off, 0, null);
            return;
        }
        messageViewHolder.showWifiStateMessage(wifiState);
    }

    @Override
    public void onHostFound(String address, String name) {
        // Each find becomes a two-element row, address then name. It is appended at the end, so
        // the positions already shown stay valid.
        hosts.add(new String[]{address, name});
        hostAdapter.notifyItemInserted(hosts.size() - 1);
    }

    @Override
    public void onProgress(int done, int total) {
        // The maximum is set first because ProgressBar clamps progress to the current maximum. For
        // example, with the old maximum at 100 and total 254, setting progress 150 first would
        // clamp it to 100.
        progressBar.setMax(total);
        progressBar.setProgress(done);
        // Refreshed on each step, so the icon follows isScanning() as the scan advances and ends.
        updateFab();
    }

    /**
     * Reads the hosts list directly, so every change to hosts must be followed by a notify call on
     * this adapter.
     */
    private class HostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous holder is enough, because rows are looked up by android.R ids in
            // onBindViewHolder.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(hosts.get(position)[0]);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(hosts.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            return hosts.size();
        }
    }
}
