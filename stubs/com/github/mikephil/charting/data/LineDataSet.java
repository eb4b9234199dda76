/*
 * Stand-in for MPAndroidChart (a chart library that no registry here serves): just the members
 * this app calls. A chart keeps the data and axis settings it is given and draws its data sets
 * plainly, scaled to the axis range.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }
}
