/*
 * Stand-in for MPAndroidChart (a chart library that no registry here serves): just the members
 * this app calls. A chart keeps the data and axis settings it is given and draws its data sets
 * plainly, scaled to the axis range.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean highlightPerDragEnabled = true;
    private int maxVisibleValueCount = 100;
    private boolean clipValuesToContent;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * This stub only stores the flag and never reads it, unlike MPAndroidChart, where it turns
     * highlighting by drag on or off.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setClipValuesToContent(boolean clip) {
        clipValuesToContent = clip;
    }

    /**
     * The axis range: what was set, else what the data spans.
     */
    private float[] range(AxisBase axis, boolean x) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                final float value = x ? entry.getX() : entry.getY();
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        if (axis.isAxisMinimumSet()) {
            min = axis.getAxisMinimum();
        }
        if (axis.isAxisMaximumSet()) {
            max = axis.getAxisMaximum();
        }
        return max > min ? new float[]{min, max} : new float[]{min - 1, min + 1};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        final float[] x = range(xAxis, true);
        final float[] y = range(axisLeft, false);
        paint.setColor(axisLeft.getGridColor());
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            paint.setColor(set.getColor());
            drawDataSet(canvas, set, x, y);
        }
    }

    protected float toPixelX(float value, float[] range) {
        return (value - range[0]) / (range[1] - range[0]) * getWidth();
    }

    protected float toPixelY(float value, float[] range) {
        return getHeight() - (value - range[0]) / (range[1] - range[0]) * getHeight();
    }

    protected abstract void drawDataSet(Canvas canvas, DataSet<? extends Entry> set, float[] x, float[] y);
}
