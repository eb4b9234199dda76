/*
 * Stand-in for MPAndroidChart (a chart library that no registry here serves): just the members
 * this app calls. A chart keeps the data and axis settings it is given and draws its data sets
 * plainly, scaled to the axis range.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
