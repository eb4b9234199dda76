/*
 * Stand-in for MPAndroidChart (a chart library that no registry here serves): just the members
 * this app calls. A chart keeps the data and axis settings it is given and draws its data sets
 * plainly, scaled to the axis range.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /**
     * Drops every data set.
     */
    public void clearValues() {
        dataSets.clear();
    }
}
