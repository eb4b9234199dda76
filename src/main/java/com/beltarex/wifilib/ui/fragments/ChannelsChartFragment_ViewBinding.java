/*
 * Binds ChannelsChartFragment's container views, its floating button and the two band sections,
 * and fills its band headers and frequency unit strings from resources. Each view is required, so
 * a missing id or a view of the wrong type throws while binding.
 */
package com.beltarex.wifilib.ui.fragments;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltarex.wifimonitoring.R;

public class ChannelsChartFragment_ViewBinding implements Unbinder {
  private ChannelsChartFragment target;

  public ChannelsChartFragment_ViewBinding(ChannelsChartFragment target, View source) {
    this.target = target;

    target.widgetsContainer = Utils.findRequiredView(source, R.id.widgets_container, "field 'widgetsContainer'");
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.floating_button, "field 'floatingActionButton'", FloatingActionButton.class);
    target.messageContainer = Utils.findRequiredView(source, R.id.message_container, "field 'messageContainer'");
    target.channelChart2GHzSection = Utils.findRequiredView(source, R.id.band_section_2ghz, "field 'channelChart2GHzSection'");
    target.channelChart5GHzSection = Utils.findRequiredView(source, R.id.band_section_5ghz, "field 'channelChart5GHzSection'");

    // The four strings are read once, at bind time, through the layout's context.
    Resources res = source.getContext().getResources();
    target.band2GHzHeader = res.getString(R.string.band_section_header_2ghz);
    target.band5GHzHeader = res.getString(R.string.band_section_header_5ghz);
    target.hertzString = res.getString(R.string.hertz);
    target.gigahertzString = res.getString(R.string.gigahertz);
  }

  @Override
  public void unbind() {
    ChannelsChartFragment target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only views are nulled; the strings stay on the fragment, because they hold no reference to
    // the destroyed layout.
    target.widgetsContainer = null;
    target.floatingActionButton = null;
    target.messageContainer = null;
    target.channelChart2GHzSection = null;
    target.channelChart5GHzSection = null;
  }
}
