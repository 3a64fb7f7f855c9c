package com.calderio.colorful.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;

import com.calderio.colorful.views.ColorSelector;

// SKELETON: to be written (colour tab issue).
public class ColorSelectorAdapter extends ColorSelector {
    public ColorSelectorAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getColor(int type, int index) {
        return Color.WHITE;
    }

    public int getColorType() {
        return 1;
    }

    public int getSelectColor() {
        return Color.WHITE;
    }

    public double getCustomizedDegree(int position) {
        return 0;
    }

    public void setSelectColor(int color) {
    }

    public void setSelectColor(int color, double degree, Point p) {
    }

    public void setColor(int index, int color, double degree, Point p) {
    }

    public void setSelect(int index) {
    }

    public void setSelectWithoutHint(int index) {
    }
}
