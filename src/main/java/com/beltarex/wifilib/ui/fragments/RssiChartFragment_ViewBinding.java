/*
 * Binds RssiChartFragment's line chart, its containers, its floating button and its legend list,
 * and resolves two background colours from resources, one for the connected network and one for
 * other networks. Every view is required, so a missing id or a view of another type throws during
 * binding.
 */
package com.beltarex.wifilib.ui.fragments;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltarex.wifimonitoring.R;

public class RssiChartFragment_ViewBinding implements Unbinder {
  private RssiChartFragment target;

  public RssiChartFragment_ViewBinding(RssiChartFragment target, View source) {
    this.target = target;

    target.chart = Utils.findRequiredViewAsType(source, R.id.chart_rssi_chart, "field 'chart'", LineChart.class);
    target.chartViewContainer = Utils.findRequiredView(source, R.id.chart_rssi_chart_container, "field 'chartViewContainer'");
    target.messageContainer = Utils.findRequiredView(source, R.id.chart_rssi_message_container, "field 'messageContainer'");
    target.widgetsContainer = Utils.findRequiredView(source, R.id.chart_rssi_widgets_container, "field 'widgetsContainer'");
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.chart_rssi_fab, "field 'floatingActionButton'", FloatingActionButton.class);
    target.legend = Utils.findRequiredViewAsType(source, R.id.chart_rssi_legend, "field 'legend'", RecyclerView.class);
    Context context = source.getContext();
    // Colours are resolved through ContextCompat, which applies the context's theme where the
    // platform supports it, and are stored as plain ARGB ints.
    target.colorBackgroundConnectedNetwork = ContextCompat.getColor(context, R.color.scanResultColorContainerConnectedNetwork);
    target.colorBackgroundDefault = ContextCompat.getColor(context, R.color.scanResultColorContainerOtherNetworks);
  }

  @Override
  public void unbind() {
    RssiChartFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The two colour ints are left in place on unbind; only view references are cleared.
    target.chart = null;
    target.chartViewContainer = null;
    target.messageContainer = null;
    target.widgetsContainer = null;
    target.floatingActionButton = null;
    target.legend = null;
  }
}
