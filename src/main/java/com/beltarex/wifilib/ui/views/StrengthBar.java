package com.beltarex.wifilib.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A signal strength bar: filled to the strength's percentage in its colour, with the strength's
 * text over it.
 */
public class StrengthBar extends AppCompatTextView {
    private final Paint paint = new Paint();
    private int color = Color.GRAY;
    private int percentage;

    public StrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * -100 dBm or weaker is 0 %, -50 dBm or stronger 100 %, linear between.
     */
    public static int rssiToPercentage(int rssi) {
        return Math.max(0, Math.min(100, 2 * (rssi + 100)));
    }

    /**
     * Red below 25 %, orange below 50 %, yellow below 75 %, else green.
     */
    public static int percentageToColor(int percentage) {
        if (percentage < 25) {
            return 0xFFE53935;
        }
        if (percentage < 50) {
            return 0xFFFB8C00;
        }
        if (percentage < 75) {
            return 0xFFFDD835;
        }
        return 0xFF43A047;
    }

    public void update(String text, int color, int percentage) {
        this.color = color;
        this.percentage = percentage;
        setText(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF424242);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth() * percentage / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
