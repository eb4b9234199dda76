/*
 * Stand-in for MPAndroidChart (a chart library that no registry here serves): just the members
 * this app calls. A chart keeps the data and axis settings it is given and draws its data sets
 * plainly, scaled to the axis range.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One bar per entry, from the bottom of the chart up to the entry's value.
     */
    @Override
    protected void drawDataSet(Canvas canvas, DataSet<? extends Entry> set, float[] x, float[] y) {
        final float halfWidth = Math.max(1f, 0.4f / (x[1] - x[0]) * getWidth());
        for (Entry entry : set.getEntries()) {
            final float center = toPixelX(entry.getX(), x);
            canvas.drawRect(center - halfWidth, toPixelY(entry.getY(), y), center + halfWidth, getHeight(), paint);
        }
    }
}
