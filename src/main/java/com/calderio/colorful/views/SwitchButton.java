package com.calderio.colorful.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written (colour tab issue).
public class SwitchButton extends View {
    public interface OnSwitchListener {
        void onSwitchChange(View view, boolean state);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
    }

    public void openButton() {
    }

    public void closeButton() {
    }
}
