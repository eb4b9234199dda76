package com.beltarex.wifilib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain patch of one colour, such as a legend row's colour bar.
 */
public class ColorView extends View {
    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }
}
