/*
 * Provides the ButterKnife binding for SpeedChartViewHolder. It assigns the header, the max speed
 * views, the no-data message and the bar chart from the section view it is given, and unbind()
 * clears them again.
 */
package com.beltarex.wifilib.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.beltarex.wifimonitoring.R;

public class SpeedChartViewHolder_ViewBinding implements Unbinder
{
    private SpeedChartViewHolder target;

    public SpeedChartViewHolder_ViewBinding(SpeedChartViewHolder target, View view)
    {
        this.target = target;

        target.header = Utils.findRequiredViewAsType(view, R.id.header, "field 'header'", TextView.class);
        // Two fields are kept as plain Views, so any view type under those ids is accepted; the
        // others must be a TextView or a BarChart.
        target.maxSpeedContainer = Utils.findRequiredView(view, R.id.max_speed_container, "field 'maxSpeedContainer'");
        target.maxSpeedValue = Utils.findRequiredViewAsType(view, R.id.max_speed_value, "field 'maxSpeedValue'", TextView.class);
        target.noDataExchangeMessage = Utils.findRequiredView(view, R.id.no_data_exchange_message, "field 'noDataExchangeMessage'");
        target.chart = Utils.findRequiredViewAsType(view, R.id.chart, "field 'chart'", BarChart.class);
    }


    @Override
    public void unbind()
    {
        SpeedChartViewHolder target = this.target;
        // The target is cleared on the first unbind, so a second call fails here.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
        target.maxSpeedContainer = null;
        target.maxSpeedValue = null;
        target.noDataExchangeMessage = null;
        target.chart = null;
    }
}
