/*
 * Stand-in for MPAndroidChart (a chart library that no registry here serves): just the members
 * this app calls. A chart keeps the data and axis settings it is given and draws its data sets
 * plainly, scaled to the axis range.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One line through the data set's entries: straight segments, or curves in CUBIC_BEZIER mode.
     */
    @Override
    protected void drawDataSet(Canvas canvas, DataSet<? extends Entry> set, float[] x, float[] y) {
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        final boolean cubic = ((LineDataSet) set).getMode() == LineDataSet.Mode.CUBIC_BEZIER;
        final List<? extends Entry> entries = set.getEntries();
        final Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            final float px = toPixelX(entries.get(i).getX(), x);
            final float py = toPixelY(entries.get(i).getY(), y);
            if (i == 0) {
                path.moveTo(px, py);
            } else if (cubic) {
                final float previousX = toPixelX(entries.get(i - 1).getX(), x);
                final float middleX = (previousX + px) / 2;
                path.cubicTo(middleX, toPixelY(entries.get(i - 1).getY(), y), middleX, py, px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        canvas.drawPath(path, paint);
    }
}
