/*
 * Connects the five view fields of the SSID legend row holder to views found in an inflated row,
 * and disconnects them again. The constructor fills the fields from the given row view. unbind
 * drops the fields and the stored holder, and it can succeed only once per binding.
 */
package com.beltarex.wifilib.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltarex.wifilib.ui.views.ColorView;
import com.beltarex.wifimonitoring.R;

public class RssiChartFragment$SsidListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public static int padding = -61;

  private RssiChartFragment.SsidListAdapter.ViewHolder target;

  public RssiChartFragment$SsidListAdapter$ViewHolder_ViewBinding(
      RssiChartFragment.SsidListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup uses a resource id and casts the view to the field's type. The string names the
    // field in the error raised when a required view is absent.
    target.container = Utils.findRequiredViewAsType(source, R.id.list_item_ssid_container, "field 'container'", ViewGroup.class);
    target.color = Utils.findRequiredViewAsType(source, R.id.list_item_color_bar, "field 'color'", ColorView.class);
    target.ssid = Utils.findRequiredViewAsType(source, R.id.list_item_ssid, "field 'ssid'", TextView.class);
    target.bssid = Utils.findRequiredViewAsType(source, R.id.list_item_bssid, "field 'bssid'", TextView.class);
    target.visibility = Utils.findRequiredViewAsType(source, R.id.list_item_visibility, "field 'visibility'", CheckBox.class);
  }

  @Override
  public void unbind() {
    RssiChartFragment.SsidListAdapter.ViewHolder target = this.target;
    // A second unbind call lands here, because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.color = null;
    target.ssid = null;
    target.bssid = null;
    target.visibility = null;
  }

  public static boolean alwaysFalse() {
    return false;
  }
}
