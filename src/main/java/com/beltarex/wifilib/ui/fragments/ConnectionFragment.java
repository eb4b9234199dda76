/*
 * Shows the current Wi-Fi connection as either a Wi-Fi state message, a supplicant state message,
 * or sections of connection details. onCreate obtains the WifiManager, onCreateView binds the
 * views and builds the section and message holders, and onViewCreated wires tap-to-dialog rows.
 * Between onResume and onPause the fragment listens to the Wi-Fi state, traffic and external IP
 * monitors. Each Wi-Fi state callback runs refreshWifiState, which picks what to show and calls
 * updateConnectionInfo to fill the values from WifiManager. The external IP is cached in a field
 * so it outlives the view and is re-shown when a new view is created.
 */
package com.beltarex.wifilib.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.di.ExternalIpChecker;
import lib.shared.core.wifi.WifiStateMonitor;
import lib.shared.core.traffic.TrafficMonitor;
import lib.shared.core.util.AddressFormatter;
import lib.shared.core.util.MainHandler;
import lib.shared.core.util.SpeedFormatter;
import lib.shared.core.util.WifiInfoUtils;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifilib.ui.dialogs.LabelValueDialog;
import com.beltarex.wifilib.ui.viewholders.ExpandableViewHolder;
import com.beltarex.wifilib.ui.viewholders.MessageViewHolder;
import com.beltarex.wifilib.ui.views.StrengthBar;
import com.beltarex.wifimonitoring.R;

import java.util.Locale;

/**
 * Fragment that displays information about the current Wi-Fi connection.
 */
public class ConnectionFragment extends Fragment
        implements ExternalIpChecker.ExternalIpListener, TrafficMonitor.TrafficListener, WifiStateMonitor.WifiStateListener {

    /**
     * Shows the connecting or disconnected text, or the raw supplicant state name, while the
     * supplicant state is not COMPLETED; it is hidden on COMPLETED.
     */
    @BindView(R.id.supplicant_state_message)
    TextView supplicantStateMessage;
    /**
     * Hidden whenever a Wi-Fi state message is shown, and made visible again only when the Wi-Fi
     * state is ENABLED.
     */
    @BindView(R.id.widgets_container)
    View widgetsContainer;
    @BindView(R.id.fragment_message_container)
    View messageContainer;
    /**
     * Unit suffix appended to the DHCP lease duration in updateConnectionInfo.
     */
    @BindString(R.string.seconds)
    String secondsString;
    /**
     * One of the three section containers that showNetworkWidgets and hideNetworkWidgets toggle
     * together, each also wrapped in an ExpandableViewHolder.
     */
    @BindView(R.id.network_info_widgets_container)
    LinearLayout networkInfoWidgetsContainer;
    /**
     * Each container, label and value triple like this one is wired in onViewCreated so that a tap
     * opens a dialog with the label and the current value.
     */
    @BindView(R.id.ssid_container)
    ViewGroup ssidContainer;
    @BindView(R.id.ssid_label)
    TextView ssidLabel;
    @BindView(R.id.ssid_value)
    TextView ssidValue;
    @BindView(R.id.bssid_container)
    ViewGroup bssidContainer;
    @BindView(R.id.bssid_label)
    TextView bssidLabel;
    @BindView(R.id.bssid_value)
    TextView bssidValue;
    @BindView(R.id.manufacturer_container)
    ViewGroup manufacturerContainer;
    @BindView(R.id.manufacturer_label)
    TextView manufacturerLabel;
    @BindView(R.id.manufacturer_value)
    TextView manufacturerValue;
    @BindView(R.id.ip_internal_container)
    ViewGroup ipInternalContainer;
    @BindView(R.id.ip_internal_label)
    TextView ipInternalLabel;
    @BindView(R.id.ip_internal_value)
    TextView ipInternalValue;
    @BindView(R.id.network_mask_container)
    ViewGroup networkMaskContainer;
    @BindView(R.id.network_mask_label)
    TextView networkMaskLabel;
    @BindView(R.id.network_mask_value)
    TextView networkMaskValue;
    @BindView(R.id.ip_external_container)
    ViewGroup ipExternalContainer;
    @BindView(R.id.ip_external_label)
    TextView ipExternalLabel;
    @BindView(R.id.ip_external_value)
    TextView ipExternalValue;
    @BindView(R.id.mac_container)
    ViewGroup macContainer;
    @BindView(R.id.mac_label)
    TextView macLabel;
    @BindView(R.id.mac_value)
    TextView macValue;
    /**
     * Hidden when the capabilities string for the current BSSID is empty or null.
     */
    @BindView(R.id.capabilities_container)
    LinearLayout capabilitiesContainer;
    @BindView(R.id.capabilities_value)
    TextView capabilitiesValue;
    @BindView(R.id.speed_widgets_container)
    LinearLayout speedWidgetsContainer;
    @BindView(R.id.link_speed_value)
    TextView linkSpeedValue;
    @BindView(R.id.current_speed_up_value)
    TextView currentSpeedUpValue;
    @BindView(R.id.current_speed_down_value)
    TextView currentSpeedDownValue;
    @BindView(R.id.frequency_container)
    LinearLayout frequencyContainer;
    @BindView(R.id.frequency_value)
    TextView frequencyValue;
    @BindView(R.id.channel_container)
    LinearLayout channelContainer;
    @BindView(R.id.channel_value)
    TextView channelValue;
    @BindView(R.id.channel_width_container)
    LinearLayout channelWidthContainer;
    @BindView(R.id.channel_width_value)
    TextView channelWidthValue;
    @BindView(R.id.network_configuration_widgets_container)
    LinearLayout networkConfigurationWidgetsContainer;
    @BindView(R.id.rssi_container)
    LinearLayout rssiContainer;
    /**
     * Receives the dBm text, a colour and a percentage, all derived from the same RSSI reading.
     */
    @BindView(R.id.rssi_value)
    StrengthBar rssiValue;
    @BindView(R.id.gateway_container)
    ViewGroup gatewayContainer;
    @BindView(R.id.gateway_label)
    TextView gatewayLabel;
    @BindView(R.id.gateway_value)
    TextView gatewayValue;
    @BindView(R.id.dns1_container)
    ViewGroup dns1Container;
    @BindView(R.id.dns1_label)
    TextView dns1Label;
    @BindView(R.id.dns1_value)
    TextView dns1Value;
    @BindView(R.id.dns2_container)
    ViewGroup dns2Container;
    @BindView(R.id.dns2_label)
    TextView dns2Label;
    @BindView(R.id.dns2_value)
    TextView dns2Value;
    @BindView(R.id.dhcp_server_address_container)
    ViewGroup dhcpServerAddressContainer;
    @BindView(R.id.dhcp_server_address_label)
    TextView dhcpServerAddressLabel;
    @BindView(R.id.dhcp_server_address_value)
    TextView dhcpServerAddressValue;
    @BindView(R.id.lease_duration_container)
    ViewGroup leaseDurationContainer;
    @BindView(R.id.lease_duration_label)
    TextView leaseDurationLabel;
    @BindView(R.id.lease_duration_value)
    TextView leaseDurationValue;
    /**
     * Unit strings below are combined into speedUnit and frequencyUnit in onCreateView.
     */
    @BindString(R.string.dbm)
    String dbmString;
    @BindString(R.string.bit_per_second)
    String bitPerSecondString;
    @BindString(R.string.prefix_mega)
    String prefixMega;
    @BindString(R.string.hertz)
    String hertzString;

    private String speedUnit;
    private String frequencyUnit;
    /**
     * Last value delivered to onExternalIpChanged; null means unknown and makes the next COMPLETED
     * refresh request it again. As a field it survives view recreation.
     */
    private String externalIpAddress;
    /**
     * BSSID seen when the external IP was last requested; if the connection moves to a different
     * BSSID, a new request is made even while an address is known.
     */
    private String externalIpBssid;
    /**
     * Set in onCreate, which runs before any view or resume method reads it.
     */
    private WifiManager wifiManager;
    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView to drop the view
     * references.
     */
    private Unbinder unbinder;

    /**
     * These holders exist only between onCreateView and onDestroyView, where they are released and
     * set to null, so the methods that use them must run only while the view exists.
     */
    private MessageViewHolder messageViewHolder;
    private ExpandableViewHolder networkInfoSection;
    private ExpandableViewHolder speedSection;
    private ExpandableViewHolder networkConfigurationSection;

    /**
     * Counterpart of showWifiMessage: hides the message and shows the widget container.
     */
    private void showWidgets() {
        messageViewHolder.hide();
        widgetsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the three section containers; widgetsContainer and the supplicant message keep
     * their visibility.
     */
    private void hideNetworkWidgets() {
        networkInfoWidgetsContainer.setVisibility(View.GONE);
        speedWidgetsContainer.setVisibility(View.GONE);
        networkConfigurationWidgetsContainer.setVisibility(View.GONE);
    }

    private void hideSupplicantMessage() {
        supplicantStateMessage.setVisibility(View.GONE);
    }

    /**
     * Decides in two steps: first the Wi-Fi state, then the supplicant state. For example, ENABLED
     * with COMPLETED and BSSID "aa:bb:cc:dd:ee:ff" shows the widgets, hides the supplicant
     * message, shows and fills the three sections, and requests the external IP if none is known
     * for that BSSID. A Wi-Fi state not listed here goes straight to the supplicant check without
     * calling showWidgets, so widgetsContainer keeps whatever visibility it had.
     */
    @SuppressLint("NewApi")
    private void refreshWifiState() {
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLING:
                // On API 29 (Q) and above the button title passed is 0 instead of turn_on_wifi;
                // the same click listener is passed in both cases.
                showWifiMessage(
                        R.string.wifi_state_enabling,
                        R.drawable.message_wifi_off,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? 0 : R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener());
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                showWifiMessage(
                        R.string.wifi_state_disabled,
                        R.drawable.message_wifi_off,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? 0 : R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener());
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                showWifiMessage(
                        R.string.wifi_state_disabling,
                        R.drawable.message_wifi_off,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? 0 : R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener());
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                showWifiMessage(
                        R.string.wifi_state_unknown,
                        R.drawable.message_wifi_off,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? 0 : R.string.turn_on_wifi,
                        new MessageViewHolder.WifiEnableClickListener());
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                showWidgets();
                // falls through to the supplicant state handling
            default:
                // Connection info is read here only for the supplicant state and BSSID;
                // updateConnectionInfo reads it again for the displayed values.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                SupplicantState supplicantState = wifiInfo.getSupplicantState();
                switch (supplicantState) {
                    case COMPLETED:
                        hideSupplicantMessage();
                        // A null or empty BSSID hides the sections, yet the supplicant message
                        // stays hidden because the state is COMPLETED.
                        if ((wifiInfo.getBSSID() != null) && (wifiInfo.getBSSID().length() > 0)) {
                            showNetworkWidgets();
                            updateConnectionInfo();
                        } else {
                            hideNetworkWidgets();
                        }
                        // The external IP is requested only while none is known for this access
                        // point. A non-null reply stops further requests on later refreshes on the
                        // same BSSID. A null reply sets the field back to null, so the next refresh
                        // asks again.
                        if (externalIpAddress == null || !TextUtils.equals(wifiInfo.getBSSID(), externalIpBssid)) {
                            externalIpBssid = wifiInfo.getBSSID();
                            MonitoringApplication.getExternalIpChecker().requestUpdate();
                        }
                        break;
                    // All intermediate association and handshake states share the single
                    // connecting text.
                    case ASSOCIATED:
                    case AUTHENTICATING:
                    case ASSOCIATING:
                    case FOUR_WAY_HANDSHAKE:
                    case GROUP_HANDSHAKE:
                        showSupplicantMessage(MonitoringApplication.getInstance().getString(R.string.connection_message_connecting));
                        hideNetworkWidgets();
                        break;
                    // All idle or down states share the single disconnected text.
                    case DISCONNECTED:
                    case SCANNING:
                    case DORMANT:
                    case INACTIVE:
                    case INTERFACE_DISABLED:
                    case UNINITIALIZED:
                        showSupplicantMessage(MonitoringApplication.getInstance().getString(R.string.connection_message_disconnected));
                        hideNetworkWidgets();
                        break;
                    // Any state not listed above is shown by its enum name.
                    default:
                        showSupplicantMessage(supplicantState.toString());
                        hideNetworkWidgets();
                }
        }
    }

    /**
     * Label and value texts are read when the row is tapped, not when it is wired, so the dialog
     * shows the current values; an empty value opens no dialog.
     */
    private void bindLabelValueClick(final FragmentManager fragmentManager, ViewGroup container,
                                     final TextView label, final TextView value) {
        container.setOnClickListener((v)-> {
            String groupValue = value.getText().toString();
            if (!groupValue.isEmpty()) {
                LabelValueDialog.newInstance(label.getText().toString(), groupValue).show(fragmentManager,"LabelValueDialog");
            }
        });
    }

    /**
     * Hides the whole widget container, so no details remain visible behind the message.
     */
    private void showWifiMessage(int message, int drawable, int buttonTitle, View.OnClickListener onClickListener) {
        messageViewHolder.showMessage(message, drawable, buttonTitle, onClickListener);
        widgetsContainer.setVisibility(View.GONE);
    }

    private void showNetworkWidgets() {
        networkInfoWidgetsContainer.setVisibility(View.VISIBLE);
        speedWidgetsContainer.setVisibility(View.VISIBLE);
        networkConfigurationWidgetsContainer.setVisibility(View.VISIBLE);
    }

    private void showSupplicantMessage(String text) {
        supplicantStateMessage.setText(text);
        supplicantStateMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Reads WifiInfo and DhcpInfo fresh and fills every value row. Rows whose helper returns null
     * are hidden and their text cleared to an empty string, so a stale value is not shown when the
     * row later becomes visible.
     */
    private void updateConnectionInfo() {
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        final String ssid = WifiInfoUtils.getSsid(wifiInfo);
        ssidValue.setText(ssid);

        final String bssid = WifiInfoUtils.getBssid(wifiInfo);
        bssidValue.setText(bssid);

        // The manufacturer is derived from the BSSID string produced above, not from WifiInfo
        // directly.
        final String manufacturer = WifiInfoUtils.getManufacturer(bssid);
        manufacturerValue.setText(manufacturer);

        final String linkSpeed = WifiInfoUtils.getLinkSpeed(wifiInfo, speedUnit);
        linkSpeedValue.setText(linkSpeed);

        final String channel = WifiInfoUtils.getChannel(wifiInfo);
        channelContainer.setVisibility(channel != null ? View.VISIBLE : View.GONE);
        channelValue.setText(channel != null ? channel : "");

        final String frequency = WifiInfoUtils.getFrequency(wifiInfo, frequencyUnit);
        frequencyContainer.setVisibility(frequency != null ? View.VISIBLE : View.GONE);
        frequencyValue.setText(frequency != null ? frequency : "");

        final String channelWidth = WifiInfoUtils.getChannelWidth(wifiManager, frequencyUnit);
        channelWidthContainer.setVisibility(channelWidth != null ? View.VISIBLE : View.GONE);
        channelWidthValue.setText(channelWidth != null ? channelWidth : "");

        // RSSI is converted to a percentage and then to a colour; for example, an RSSI of -60
        // gives the text "-60 " followed by dbmString. The row is always made visible here.
        final int rssi = wifiInfo.getRssi();
        final String dbm = rssi + " " + dbmString;
        final int strengthLevel = StrengthBar.rssiToPercentage(rssi);
        final int strengthColor = StrengthBar.percentageToColor(strengthLevel);
        rssiValue.update(dbm, strengthColor, strengthLevel);
        rssiContainer.setVisibility(View.VISIBLE);

        ipInternalValue.setText(AddressFormatter.format(wifiInfo.getIpAddress()));

        // If DhcpInfo is null, every DHCP row keeps its previous text. Only the network mask row
        // is hidden, when the mask is 0; the other addresses are shown even when 0.
        if (dhcpInfo != null) {
            networkMaskContainer.setVisibility(dhcpInfo.netmask != 0 ? View.VISIBLE : View.GONE);
            networkMaskValue.setText(AddressFormatter.format(dhcpInfo.netmask));
            gatewayValue.setText(AddressFormatter.format(dhcpInfo.gateway));
            dns1Value.setText(AddressFormatter.format(dhcpInfo.dns1));
            dns2Value.setText(AddressFormatter.format(dhcpInfo.dns2));
            dhcpServerAddressValue.setText(AddressFormatter.format(dhcpInfo.serverAddress));

            // Uses the default locale, so a lease of 86400 becomes "86400 " followed by
            // secondsString.
            leaseDurationValue.setText(String.format(Locale.getDefault(), "%d %s",
                    dhcpInfo.leaseDuration, secondsString));
        }

        // Capabilities are looked up by BSSID and joined with ", ".
        final String capabilities = WifiInfoUtils.getCapabilities(bssid, ", ");
        capabilitiesContainer.setVisibility(TextUtils.isEmpty(capabilities) ? View.GONE : View.VISIBLE);
        capabilitiesValue.setText(capabilities);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        // Must run before the next lines, which read the bound string fields.
        unbinder = ButterKnife.bind(this, view);

        speedUnit = prefixMega + bitPerSecondString;
        frequencyUnit = prefixMega + hertzString;

        // The MAC address is set once per view and is not refreshed by refreshWifiState.
        macValue.setText(WifiInfoUtils.getMacAddress());

        messageViewHolder = new MessageViewHolder(messageContainer);
        // All three sections start expanded each time the view is created.
        networkInfoSection = new ExpandableViewHolder(networkInfoWidgetsContainer, ExpandableViewHolder.ExpandMode.EXPANDED);
        speedSection = new ExpandableViewHolder(speedWidgetsContainer, ExpandableViewHolder.ExpandMode.EXPANDED);
        networkConfigurationSection = new ExpandableViewHolder(networkConfigurationWidgetsContainer, ExpandableViewHolder.ExpandMode.EXPANDED);

        return view;
    }

    /**
     * Drops the bound views, then releases the holders and sets them to null so no method uses
     * them after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        messageViewHolder.release();
        messageViewHolder = null;

        networkInfoSection.release();
        networkInfoSection = null;
        speedSection.release();
        speedSection = null;
        networkConfigurationSection.release();
        networkConfigurationSection = null;
    }

    @Override
    public void onPause() {
        // Listeners are detached before the superclass call, mirroring onResume(), which attaches them
        // after it.
        MonitoringApplication.getWifiStateMonitor().removeListener(this);
        MonitoringApplication.getTrafficMonitor().removeListener(this);
        MonitoringApplication.getExternalIpChecker().clearListener();
        super.onPause();
    }

    /**
     * Attaches the three listeners and then refreshes at once, so the screen matches the current
     * state without waiting for the first callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        MonitoringApplication.getWifiStateMonitor().addListener(this);
        MonitoringApplication.getTrafficMonitor().addListener(this);
        MonitoringApplication.getExternalIpChecker().setListener(this);
        refreshWifiState();
    }

    /**
     * Dialogs are shown through the activity's support fragment manager.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        bindLabelValueClick(fragmentManager, ssidContainer, ssidLabel, ssidValue);
        bindLabelValueClick(fragmentManager, bssidContainer, bssidLabel, bssidValue);
        bindLabelValueClick(fragmentManager, manufacturerContainer, manufacturerLabel, manufacturerValue);
        bindLabelValueClick(fragmentManager, macContainer, macLabel, macValue);
        bindLabelValueClick(fragmentManager, ipExternalContainer, ipExternalLabel, ipExternalValue);
        bindLabelValueClick(fragmentManager, ipInternalContainer, ipInternalLabel, ipInternalValue);
        bindLabelValueClick(fragmentManager, networkMaskContainer, networkMaskLabel, networkMaskValue);
        bindLabelValueClick(fragmentManager, gatewayContainer, gatewayLabel, gatewayValue);
        bindLabelValueClick(fragmentManager, dns1Container, dns1Label, dns1Value);
        bindLabelValueClick(fragmentManager, dns2Container, dns2Label, dns2Value);
        bindLabelValueClick(fragmentManager, dhcpServerAddressContainer, dhcpServerAddressLabel, dhcpServerAddressValue);
        bindLabelValueClick(fragmentManager, leaseDurationContainer, leaseDurationLabel, leaseDurationValue);
        // A new view shows the external IP already known, as the callback does.
        onExternalIpChanged(externalIpAddress);

    }

    /**
     * Every Wi-Fi state callback re-runs the full decision in refreshWifiState.
     */
    @Override
    public void onWifiStateChanged() {
        refreshWifiState();
    }

    /**
     * Writes the formatted upload and download speeds straight into the two value views.
     */
    @Override
    public void onTrafficUpdated(long now, long uploadSpeed, long downloadSpeed) {
        currentSpeedUpValue.setText(SpeedFormatter.format(uploadSpeed));
        currentSpeedDownValue.setText(SpeedFormatter.format(downloadSpeed));
    }

    @Override
    public void onExternalIpChanged(final String ip) {
        // The field is assigned on the calling thread before posting, so a refresh that runs
        // before the posted block already skips the request. The view change itself goes through
        // MainHandler.handler and is skipped when isAdded() is false.
        externalIpAddress = ip;
        // The view changes run on MainHandler.handler, separate from the field assignment above.
        MainHandler.handler.post(()-> {
            if (!isAdded()) {
                return;
            }
            // A null IP hides the external IP row instead of showing empty text.
            if (ip != null) {
                ipExternalContainer.setVisibility(View.VISIBLE);
                ipExternalValue.setText(ip);
            } else {
                ipExternalContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The WifiManager comes from the application context, so it does not depend on this fragment's
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiManager = (WifiManager)(MonitoringApplication.getInstance().getApplicationContext().
                getSystemService(Context.WIFI_SERVICE));
    }
}
