/*
 * Provides the ButterKnife binding for ChannelChartViewHolder's header and chart fields and is
 * created by ButterKnife.bind in that holder's constructor. unbind(), reached through release(),
 * nulls both fields and throws if called twice.
 */
package com.beltarex.wifilib.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.beltarex.wifimonitoring.R;

public class ChannelChartViewHolder_ViewBinding implements Unbinder {
    private ChannelChartViewHolder target;

    public ChannelChartViewHolder_ViewBinding(ChannelChartViewHolder target, View source) {
        this.target = target;

        // Fails with the quoted field name if the section lacks either id or holds another view
        // type there.
        target.header = Utils.findRequiredViewAsType(source, R.id.channel_chart_header, "field 'header'", TextView.class);
        target.chart = Utils.findRequiredViewAsType(source, R.id.channel_chart, "field 'chart'", LineChart.class);
    }

    @Override
    public void unbind() {
        ChannelChartViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
        target.chart = null;
    }
}
