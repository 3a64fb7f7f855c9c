/*
 * Extends ColorSelector with a colour table chosen by the colorType XML attribute and a parallel
 * degrees array. Each setter writes both arrays at the given slot and invalidates the view so it
 * redraws.
 */
package com.calderio.colorful.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;

import com.calderio.colorful.R;
import com.calderio.colorful.views.ColorSelector;

/**
 * The colour tab's selectors: colorType 1 holds fixed presets, 2 the user's customised colours,
 * whose slots 4 and 5 belong to the CCT and W modes. Each customised slot keeps the palette angle
 * it was picked at.
 */
public class ColorSelectorAdapter extends ColorSelector {
    /**
     * The row used is colorType - 1, so only types 1 and 2 have a row.
     */
    private static final int[][] DEFAULT_COLORS = {
            {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA},
            {0xFFFF80C0, 0xFF80FF80, 0xFF8080FF, 0xFFFFFF80, 0xFFFFA040, Color.WHITE}};
    private final int colorType;
    private final double[] degrees;

    public ColorSelectorAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSelectorAdapter);
        // An absent attribute gives type 1, the presets.
        colorType = a.getInt(R.styleable.ColorSelectorAdapter_colorType, 1);
        a.recycle();
        // Uses a clone, so changing a slot never alters the shared static table.
        colors = DEFAULT_COLORS[colorType - 1].clone();
        // Same length as colors; every slot except slot 5 of type 2 starts at 0.
        degrees = new double[colors.length];
        if (colorType == 2) {
            degrees[5] = 2 * Math.PI; // W at full level; CCT (slot 4) starts fully warm
            hint = true;
        }
    }

    public static int getColor(int type, int index) {
        return DEFAULT_COLORS[type - 1][index];
    }

    public int getColorType() {
        return colorType;
    }

    public int getSelectColor() {
        return colors[select];
    }

    public double getCustomizedDegree(int position) {
        return degrees[position];
    }

    public void setSelectColor(int color) {
        // Keeps the slot's stored degree and changes only its colour.
        setColor(select, color, degrees[select], null);
    }

    public void setSelectColor(int color, double degree, Point p) {
        setColor(select, color, degree, p);
    }

    public void setColor(int index, int color, double degree, Point p) {
        colors[index] = color;
        degrees[index] = degree;
        invalidate();
    }

    /**
     * setSelect turns hint on and setSelectWithoutHint turns it off; apart from that, both only
     * move select and redraw.
     */
    public void setSelect(int index) {
        select = index;
        hint = true;
        invalidate();
    }

    public void setSelectWithoutHint(int index) {
        select = index;
        hint = false;
        invalidate();
    }
}
