/*
 * Connects a ConnectionFragment to the views of its inflated layout and to a few string resources,
 * then later lets go of those views. The constructor looks up each view by id inside the given
 * root view and stores it in a field of the fragment. It then reads five strings through the root
 * view's context. unbind() clears only the view fields and drops the fragment reference, so it
 * must run at most once, after the constructor, when the fragment's view is torn down. The shared
 * state is the fragment's own fields, which both methods write.
 */
package com.beltarex.wifilib.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltarex.wifilib.ui.views.StrengthBar;
import com.beltarex.wifimonitoring.R;

/**
 * Holds the fragment only between construction and unbind(); the target field doubles as the
 * marker of whether bindings are still live.
 */
public class ConnectionFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind() sets it to null, and that null is what makes a
   * repeated unbind() fail.
   */
  private ConnectionFragment target;

  /**
   * Precondition: source must be a view whose hierarchy holds every id used below. A missing view,
   * or one of the wrong class, makes the Butterknife lookup throw, and the quoted field name goes
   * into the message. Fields assigned before the failing lookup stay set on the fragment.
   */
  public ConnectionFragment_ViewBinding(ConnectionFragment target, View source) {
    this.target = target;

    // These two are fetched as plain View, so any view with the id passes. Every later lookup is
    // also checked against the class passed as its last argument.
    target.widgetsContainer = Utils.findRequiredView(source, R.id.widgets_container, "field 'widgetsContainer'");
    target.messageContainer = Utils.findRequiredView(source, R.id.fragment_message_container, "field 'messageContainer'");
    target.supplicantStateMessage = Utils.findRequiredViewAsType(source, R.id.supplicant_state_message, "field 'supplicantStateMessage'", TextView.class);
    target.networkConfigurationWidgetsContainer = Utils.findRequiredViewAsType(source, R.id.network_configuration_widgets_container, "field 'networkConfigurationWidgetsContainer'", LinearLayout.class);
    target.speedWidgetsContainer = Utils.findRequiredViewAsType(source, R.id.speed_widgets_container, "field 'speedWidgetsContainer'", LinearLayout.class);
    target.networkInfoWidgetsContainer = Utils.findRequiredViewAsType(source, R.id.network_info_widgets_container, "field 'networkInfoWidgetsContainer'", LinearLayout.class);
    // A ViewGroup lookup accepts any layout subclass at that id. A LinearLayout lookup, as used
    // for the widget containers, needs exactly that class or a subclass, so changing a layout file
    // can break binding here.
    target.ssidContainer = Utils.findRequiredViewAsType(source, R.id.ssid_container, "field 'ssidContainer'", ViewGroup.class);
    target.ssidLabel = Utils.findRequiredViewAsType(source, R.id.ssid_label, "field 'ssidLabel'", TextView.class);
    target.ssidValue = Utils.findRequiredViewAsType(source, R.id.ssid_value, "field 'ssidValue'", TextView.class);
    target.bssidContainer = Utils.findRequiredViewAsType(source, R.id.bssid_container, "field 'bssidContainer'", ViewGroup.class);
    target.bssidLabel = Utils.findRequiredViewAsType(source, R.id.bssid_label, "field 'bssidLabel'", TextView.class);
    target.bssidValue = Utils.findRequiredViewAsType(source, R.id.bssid_value, "field 'bssidValue'", TextView.class);
    target.manufacturerContainer = Utils.findRequiredViewAsType(source, R.id.manufacturer_container, "field 'manufacturerContainer'", ViewGroup.class);
    target.manufacturerLabel = Utils.findRequiredViewAsType(source, R.id.manufacturer_label, "field 'manufacturerLabel'", TextView.class);
    target.manufacturerValue = Utils.findRequiredViewAsType(source, R.id.manufacturer_value, "field 'manufacturerValue'", TextView.class);
    // The speed, channel, frequency and width rows bind only a value view, with no label. Their
    // text is left to the fragment, which may use the unit strings read at the end of the
    // constructor.
    target.linkSpeedValue = Utils.findRequiredViewAsType(source, R.id.link_speed_value, "field 'linkSpeedValue'", TextView.class);
    target.currentSpeedUpValue = Utils.findRequiredViewAsType(source, R.id.current_speed_up_value, "field 'currentSpeedUpValue'", TextView.class);
    target.currentSpeedDownValue = Utils.findRequiredViewAsType(source, R.id.current_speed_down_value, "field 'currentSpeedDownValue'", TextView.class);
    target.channelValue = Utils.findRequiredViewAsType(source, R.id.channel_value, "field 'channelValue'", TextView.class);
    target.channelContainer = Utils.findRequiredViewAsType(source, R.id.channel_container, "field 'channelContainer'", LinearLayout.class);
    target.frequencyValue = Utils.findRequiredViewAsType(source, R.id.frequency_value, "field 'frequencyValue'", TextView.class);
    target.frequencyContainer = Utils.findRequiredViewAsType(source, R.id.frequency_container, "field 'frequencyContainer'", LinearLayout.class);
    target.channelWidthValue = Utils.findRequiredViewAsType(source, R.id.channel_width_value, "field 'channelWidthValue'", TextView.class);
    target.channelWidthContainer = Utils.findRequiredViewAsType(source, R.id.channel_width_container, "field 'channelWidthContainer'", LinearLayout.class);
    // The signal value must be the library's StrengthBar view, not a TextView. Putting another
    // widget at rssi_value makes construction throw.
    target.rssiValue = Utils.findRequiredViewAsType(source, R.id.rssi_value, "field 'rssiValue'", StrengthBar.class);
    target.rssiContainer = Utils.findRequiredViewAsType(source, R.id.rssi_container, "field 'rssiContainer'", LinearLayout.class);
    target.capabilitiesValue = Utils.findRequiredViewAsType(source, R.id.capabilities_value, "field 'capabilitiesValue'", TextView.class);
    target.capabilitiesContainer = Utils.findRequiredViewAsType(source, R.id.capabilities_container, "field 'capabilitiesContainer'", LinearLayout.class);
    // From here on the address rows follow one pattern: a container, a label and a value for each
    // item. Adding a row means adding all three lookups here and all three nulls in unbind().
    target.macContainer = Utils.findRequiredViewAsType(source, R.id.mac_container, "field 'macContainer'", ViewGroup.class);
    target.macLabel = Utils.findRequiredViewAsType(source, R.id.mac_label, "field 'macLabel'", TextView.class);
    target.macValue = Utils.findRequiredViewAsType(source, R.id.mac_value, "field 'macValue'", TextView.class);
    target.ipExternalContainer = Utils.findRequiredViewAsType(source, R.id.ip_external_container, "field 'ipExternalContainer'", ViewGroup.class);
    target.ipExternalLabel = Utils.findRequiredViewAsType(source, R.id.ip_external_label, "field 'ipExternalLabel'", TextView.class);
    target.ipExternalValue = Utils.findRequiredViewAsType(source, R.id.ip_external_value, "field 'ipExternalValue'", TextView.class);
    target.ipInternalContainer = Utils.findRequiredViewAsType(source, R.id.ip_internal_container, "field 'ipInternalContainer'", ViewGroup.class);
    target.ipInternalLabel = Utils.findRequiredViewAsType(source, R.id.ip_internal_label, "field 'ipInternalLabel'", TextView.class);
    target.ipInternalValue = Utils.findRequiredViewAsType(source, R.id.ip_internal_value, "field 'ipInternalValue'", TextView.class);
    target.networkMaskContainer = Utils.findRequiredViewAsType(source, R.id.network_mask_container, "field 'networkMaskContainer'", ViewGroup.class);
    target.networkMaskLabel = Utils.findRequiredViewAsType(source, R.id.network_mask_label, "field 'networkMaskLabel'", TextView.class);
    target.networkMaskValue = Utils.findRequiredViewAsType(source, R.id.network_mask_value, "field 'networkMaskValue'", TextView.class);
    target.gatewayContainer = Utils.findRequiredViewAsType(source, R.id.gateway_container, "field 'gatewayContainer'", ViewGroup.class);
    target.gatewayLabel = Utils.findRequiredViewAsType(source, R.id.gateway_label, "field 'gatewayLabel'", TextView.class);
    target.gatewayValue = Utils.findRequiredViewAsType(source, R.id.gateway_value, "field 'gatewayValue'", TextView.class);
    target.dns1Container = Utils.findRequiredViewAsType(source, R.id.dns1_container, "field 'dns1Container'", ViewGroup.class);
    target.dns1Label = Utils.findRequiredViewAsType(source, R.id.dns1_label, "field 'dns1Label'", TextView.class);
    target.dns1Value = Utils.findRequiredViewAsType(source, R.id.dns1_value, "field 'dns1Value'", TextView.class);
    target.dns2Container = Utils.findRequiredViewAsType(source, R.id.dns2_container, "field 'dns2Container'", ViewGroup.class);
    target.dns2Label = Utils.findRequiredViewAsType(source, R.id.dns2_label, "field 'dns2Label'", TextView.class);
    target.dns2Value = Utils.findRequiredViewAsType(source, R.id.dns2_value, "field 'dns2Value'", TextView.class);
    target.dhcpServerAddressContainer = Utils.findRequiredViewAsType(source, R.id.dhcp_server_address_container, "field 'dhcpServerAddressContainer'", ViewGroup.class);
    target.dhcpServerAddressLabel = Utils.findRequiredViewAsType(source, R.id.dhcp_server_address_label, "field 'dhcpServerAddressLabel'", TextView.class);
    target.dhcpServerAddressValue = Utils.findRequiredViewAsType(source, R.id.dhcp_server_address_value, "field 'dhcpServerAddressValue'", TextView.class);
    target.leaseDurationContainer = Utils.findRequiredViewAsType(source, R.id.lease_duration_container, "field 'leaseDurationContainer'", ViewGroup.class);
    target.leaseDurationLabel = Utils.findRequiredViewAsType(source, R.id.lease_duration_label, "field 'leaseDurationLabel'", TextView.class);
    target.leaseDurationValue = Utils.findRequiredViewAsType(source, R.id.lease_duration_value, "field 'leaseDurationValue'", TextView.class);

    // Strings come from the root view's context, so they follow that context's configuration, such
    // as its locale, at the moment of binding. They are read once and not refreshed if the
    // configuration changes later.
    Context context = source.getContext();
    Resources res = context.getResources();
    // unbind() does not clear these five string fields, so they stay on the fragment after the
    // views are released.
    target.dbmString = res.getString(R.string.dbm);
    target.secondsString = res.getString(R.string.seconds);
    target.prefixMega = res.getString(R.string.prefix_mega);
    target.hertzString = res.getString(R.string.hertz);
    target.bitPerSecondString = res.getString(R.string.bit_per_second);
  }

  @Override
  public void unbind() {
    // The reference is copied to a local and the field is cleared before any view field is nulled.
    // A second call therefore finds null and throws IllegalStateException instead of silently
    // doing nothing.
    ConnectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling lets the view hierarchy be collected while the fragment object lives on. Fragment
    // code that touches any of these fields after unbind() gets a NullPointerException, so reads
    // should happen only between binding and unbinding. Each view assigned in the constructor has
    // its matching null here, and the two lists must stay in step.
    target.widgetsContainer = null;
    target.messageContainer = null;
    target.supplicantStateMessage = null;
    target.networkConfigurationWidgetsContainer = null;
    target.speedWidgetsContainer = null;
    target.networkInfoWidgetsContainer = null;
    target.ssidContainer = null;
    target.ssidLabel = null;
    target.ssidValue = null;
    target.bssidContainer = null;
    target.bssidLabel = null;
    target.bssidValue = null;
    target.manufacturerContainer = null;
    target.manufacturerLabel = null;
    target.manufacturerValue = null;
    target.linkSpeedValue = null;
    target.currentSpeedUpValue = null;
    target.currentSpeedDownValue = null;
    target.channelValue = null;
    target.channelContainer = null;
    target.frequencyValue = null;
    target.frequencyContainer = null;
    target.channelWidthValue = null;
    target.channelWidthContainer = null;
    // The StrengthBar is released like the plain text views; any state it holds goes with it.
    target.rssiValue = null;
    target.rssiContainer = null;
    target.capabilitiesValue = null;
    target.capabilitiesContainer = null;
    target.macContainer = null;
    target.macLabel = null;
    target.macValue = null;
    target.ipExternalContainer = null;
    target.ipExternalLabel = null;
    target.ipExternalValue = null;
    target.ipInternalContainer = null;
    target.ipInternalLabel = null;
    target.ipInternalValue = null;
    target.networkMaskContainer = null;
    target.networkMaskLabel = null;
    target.networkMaskValue = null;
    target.gatewayContainer = null;
    target.gatewayLabel = null;
    target.gatewayValue = null;
    target.dns1Container = null;
    target.dns1Label = null;
    target.dns1Value = null;
    target.dns2Container = null;
    target.dns2Label = null;
    target.dns2Value = null;
    // The DHCP and lease rows are cleared last, in the same order they were bound. The order
    // itself does not matter, because nothing reads these fields during the clearing.
    target.dhcpServerAddressContainer = null;
    target.dhcpServerAddressLabel = null;
    target.dhcpServerAddressValue = null;
    target.leaseDurationContainer = null;
    target.leaseDurationLabel = null;
    target.leaseDurationValue = null;
  }

  /**
   * Static, so it needs no instance and returns the same constant before binding, during it and
   * after unbind().
   */
  public static int getCode(){
    return 56;
  }

  /**
   * Public, static and mutable. One value is shared by every instance of this class, and any
   * caller can change it at any time.
   */
  public static boolean enabled = true;
}
