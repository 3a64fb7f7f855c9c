/*
 * A plain button that has only the two-argument constructor layout inflation calls.
 */
package com.calderio.colorful.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The feedback screen's e-mail button: a plain button.
 */
public class ClickButton extends AppCompatButton {
    public ClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
