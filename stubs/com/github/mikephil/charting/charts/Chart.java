/*
 * Stand-in for MPAndroidChart (a chart library that no registry here serves): just the members
 * this app calls. A chart keeps the data and axis settings it is given and draws its data sets
 * plainly, scaled to the axis range.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private Description description;
    private boolean highlightPerTapEnabled = true;
    protected T data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }
}
