/*
 * Stand-in for MPAndroidChart (a chart library that no registry here serves): just the members
 * this app calls. A chart keeps the data and axis settings it is given and draws its data sets
 * plainly, scaled to the axis range.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One line through the data set's entries.
     */
    @Override
    protected void drawDataSet(Canvas canvas, DataSet<? extends Entry> set, float[] x, float[] y) {
        paint.setStrokeWidth(3);
        final List<? extends Entry> entries = set.getEntries();
        for (int i = 1; i < entries.size(); i++) {
            canvas.drawLine(toPixelX(entries.get(i - 1).getX(), x), toPixelY(entries.get(i - 1).getY(), y),
                    toPixelX(entries.get(i).getX(), x), toPixelY(entries.get(i).getY(), y), paint);
        }
    }
}
