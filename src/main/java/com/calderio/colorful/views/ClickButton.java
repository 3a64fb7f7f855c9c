package com.calderio.colorful.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

// SKELETON: to be written (menus issue).
public class ClickButton extends AppCompatButton {
    public ClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
