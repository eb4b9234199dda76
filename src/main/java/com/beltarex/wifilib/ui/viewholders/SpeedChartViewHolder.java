package com.beltarex.wifilib.ui.viewholders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import monitor.wifi.core.AppTiming;
import monitor.wifi.core.util.FontUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SpeedChartViewHolder
{
    /**
     * Both formatters are shared by every holder. The time format keeps the locale that was
     * current when this class loaded.
     */
    private static final TimeValueFormatter timeFormatter = new TimeValueFormatter();

    private static final SpeedValueFormatter speedFormatter = new SpeedValueFormatter();

    @BindView(R.id.header)
    TextView header;

    @BindView(R.id.max_speed_container)
    View maxSpeedContainer;

    @BindView(R.id.max_speed_value)
    TextView maxSpeedValue;

    @BindView(R.id.no_data_exchange_message)
    View noDataExchangeMessage;

    @BindView(R.id.chart)
    BarChart chart;

    private final Unbinder unbinder;


    public SpeedChartViewHolder(View view, String headerText)
    {
        // Binding must come first, because setHeaderText and configureChart both use the bound
        // views.
        unbinder = ButterKnife.bind(this, view);
        setHeaderText(headerText);
        configureChart();
    }


    private void configureChart()
    {
        chart.setDescription(null);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setClipValuesToContent(true);

        YAxis axis = chart.getAxisLeft();
        axis.setLabelCount(4);
        // Speeds never go below zero. Negative values would format as empty labels anyway.
        axis.setAxisMinimum(0);

        // Set typeface
        axis.setTypeface(FontUtils.getTypeface());

        // Text and grid color
        axis.setGridColor(Color.DKGRAY);
        axis.setTextColor(Color.LTGRAY);

        // Set formatter to convert value to human readable
        axis.setValueFormatter(speedFormatter);

        XAxis xAxis = chart.getXAxis();

        // Set typeface
        xAxis.setTypeface(FontUtils.getTypeface());

        // Text and grid color
        xAxis.setGridColor(Color.DKGRAY);
        xAxis.setTextColor(Color.LTGRAY);

        // Set formatter to convert value to human readable
        xAxis.setValueFormatter(timeFormatter);

        // Set label position to be at the bottom
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }


    private void setHeaderText(String headerText)
    {
        header.setText(headerText);
    }


    /**
     * The x axis ends at the seconds elapsed since AppTiming.startTimeMillis and reaches
     * dataLengthInSeconds back. For example, 90 s elapsed with a length of 60 shows 30 to 90.
     */
    private void updateData(BarData barData, long dataLengthInSeconds)
    {
        // Always add data set to the chart
        chart.setData(barData);

        // Seconds elapsed since the start time
        int elapsedSeconds = (int)((System.currentTimeMillis() - AppTiming.startTimeMillis) / 1000);

        // Set time axis offset
        chart.getXAxis().setAxisMaximum(elapsedSeconds);

        // Show only the last dataLengthInSeconds seconds
        chart.getXAxis().setAxisMinimum(elapsedSeconds - dataLengthInSeconds);

        // Update the chart
        chart.invalidate();
    }


    /**
     * Zero or a negative speed counts as no data exchange. The message then replaces the value.
     */
    private void updateMaxSpeed(int maxSpeed)
    {
        if (maxSpeed > 0)
        {
            noDataExchangeMessage.setVisibility(View.GONE);
            maxSpeedContainer.setVisibility(View.VISIBLE);
            String maxSpeedText = speedFormatter.getFormattedValue(maxSpeed);
            maxSpeedValue.setText(maxSpeedText);
        }
        else
        {
            noDataExchangeMessage.setVisibility(View.VISIBLE);
            maxSpeedContainer.setVisibility(View.GONE);
        }
    }


    public void clearChart()
    {
        // getData is null when no data was ever set. The values are emptied before the chart drops
        // its data.
        BarData chartData = chart.getData();

        if (chartData != null)
        {
            chartData.clearValues();
        }

        chart.clear();
    }


    public void unbind()
    {
        unbinder.unbind();
    }


    public void showData(BarData barData, long dataLengthInSeconds, int maxSpeed)
    {
        updateData(barData, dataLengthInSeconds);

        updateMaxSpeed(maxSpeed);
    }


    public static class SpeedValueFormatter extends ValueFormatter
    {
        private static final String bitUnit;

        private static final String kiloPrefix;

        private static final String megaPrefix;

        private static final String gigaPrefix;

        // Initialize unit and prefixes
        static
        {
            // These strings are read through MonitoringApplication.getInstance() when the class
            // first loads. So it must not load before the application exists, and the strings stay
            // fixed after that.
            bitUnit = MonitoringApplication.getInstance().getString(R.string.bit_per_second);
            kiloPrefix = MonitoringApplication.getInstance().getString(R.string.prefix_kilo);
            megaPrefix = MonitoringApplication.getInstance().getString(R.string.prefix_mega);
            gigaPrefix = MonitoringApplication.getInstance().getString(R.string.prefix_giga);
        }


        /**
         * Bands, with the unit appended: 50 gives "50", 9 500 gives "9.5 k", 45 000 gives "45 k",
         * 2 500 000 gives "2.5 M" and 45 000 000 gives "45 M". Negative input gives "", and zero
         * gives a bare "0" with no unit. Below 100 the value is truncated, so 99.9 shows 99.
         * Rounding can also show the next band's figure: 9 999 prints "10.0 k".
         */
        @Override
        public String getFormattedValue(float valueInBitsPerSecond)
        {
            if (valueInBitsPerSecond < 0)
            {
                return "";
            }
            else if (valueInBitsPerSecond == 0)
            {
                return "0";
            }
            else if (valueInBitsPerSecond < 100)
            {
                // Whole bits per second
                return String.format(Locale.getDefault(), "%s %s", (int)valueInBitsPerSecond, bitUnit);
            }
            else if (valueInBitsPerSecond < 10_000)
            {
                // Short representation like 9.5 kbit/s
                return String.format(Locale.getDefault(), "%.1f %s%s", valueInBitsPerSecond / 1000f, kiloPrefix, bitUnit);
            }
            else if (valueInBitsPerSecond < 10_0000)
            {
                // No decimals for larger values
                return String.format(Locale.getDefault(), "%.0f %s%s", (valueInBitsPerSecond / 1000f), kiloPrefix, bitUnit);
            }
            else if (valueInBitsPerSecond < 10_000_000)
            {
                // Short representation like 9.5 Mbit/s
                return String.format(Locale.getDefault(), "%.1f %s%s", (valueInBitsPerSecond / 1000_000f), megaPrefix, bitUnit);
            }
            else if (valueInBitsPerSecond < 100_000_000)
            {
                // No decimals for larger values
                return String.format(Locale.getDefault(), "%.0f %s%s", (valueInBitsPerSecond / 1000_000f), megaPrefix, bitUnit);
            }
            else if (valueInBitsPerSecond < 10_000_000_000f)
            {
                // Short representation like 9.5 Gbit/s
                return String.format(Locale.getDefault(), "%.1f %s%s", (valueInBitsPerSecond / 1000_000_000f), gigaPrefix, bitUnit);
            }
            else
            {
                // No decimals for larger values
                return String.format(Locale.getDefault(), "%.0f %s%s", (valueInBitsPerSecond / 1000_000_000f), gigaPrefix, bitUnit);
            }
        }
    }


    static class TimeValueFormatter extends ValueFormatter
    {
        private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());


        @Override
        public String getFormattedValue(float timestampInSeconds)
        {
            // Seconds since AppTiming.startTimeMillis are scaled to milliseconds, added to that
            // start and printed as clock time in the default time zone.
            return timeFormat.format(AppTiming.startTimeMillis + (long)(timestampInSeconds * 1000));
        }
    }
}
