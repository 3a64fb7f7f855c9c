package com.calderio.colorful.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written (colour tab issue).
public class RainbowPalette extends View {
    public static final int MODE1 = 1;
    public static final int MODE2 = 2;
    public static final int MODE3 = 3;
    public static final int MODE4 = 4;

    public interface OnColorChangedListener {
        void onColorChanged(int color, Point p, double degree);
    }

    private int mode = MODE1;

    public RainbowPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnColorChangedListener listener) {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
