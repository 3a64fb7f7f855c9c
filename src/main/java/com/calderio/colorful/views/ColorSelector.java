package com.calderio.colorful.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written (colour tab issue).
public class ColorSelector extends View {
    public interface OnSelectListener {
        boolean onSelect(View view, int position);
    }

    public ColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
    }
}
