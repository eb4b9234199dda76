package com.beltarex.wifilib.ui.viewholders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import monitor.wifi.core.data.channels.ChannelPresenter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.beltarex.wifimonitoring.R;

/**
 * One band's section of the Channels tab: its header and a chart of the networks over the band's
 * channels.
 */
public class ChannelChartViewHolder {
    /**
     * By band index (0 = 2.4 GHz, 1 = 5 GHz), the channels the x axis always shows: 1 to 13 and
     * 36 to 64, with the 2 channels either side that a 20 MHz network reaches. Wider data widens it.
     */
    private static final float[][] BAND_CHANNELS = {{-1, 15}, {34, 66}};

    private static final ValueFormatter channelFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float channel) {
            return String.valueOf(Math.round(channel));
        }
    };

    @BindView(R.id.channel_chart_header)
    TextView header;

    @BindView(R.id.channel_chart)
    LineChart chart;

    private final float[] bandChannels;
    private final Unbinder unbinder;

    public ChannelChartViewHolder(View section, int bandIndex, String headerText, View.OnTouchListener touchListener) {
        unbinder = ButterKnife.bind(this, section);
        bandChannels = BAND_CHANNELS[bandIndex];
        header.setText(headerText);
        chart.setOnTouchListener(touchListener);
        configureChart();
    }

    private void configureChart() {
        chart.setDescription(null);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);

        final YAxis axis = chart.getAxisLeft();
        axis.setAxisMinimum(ChannelPresenter.FLOOR_LEVEL);
        axis.setGridColor(Color.DKGRAY);
        axis.setTextColor(Color.LTGRAY);

        final XAxis xAxis = chart.getXAxis();
        xAxis.setGridColor(Color.DKGRAY);
        xAxis.setTextColor(Color.LTGRAY);
        xAxis.setValueFormatter(channelFormatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    /**
     * channelExtent is the lowest and highest channel the data's lines reach.
     */
    public void showData(LineData lineData, float[] channelExtent) {
        chart.setData(lineData);
        chart.getXAxis().setAxisMinimum(Math.min(bandChannels[0], channelExtent[0]));
        chart.getXAxis().setAxisMaximum(Math.max(bandChannels[1], channelExtent[1]));
        chart.invalidate();
    }

    public void clearChart() {
        final LineData chartData = chart.getData();
        if (chartData != null) {
            chartData.clearValues();
        }
        chart.clear();
    }

    public void release() {
        unbinder.unbind();
    }
}
