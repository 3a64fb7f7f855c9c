/*
 * Draws a pill-shaped two-state toggle and flips its boolean on every click, then passes the new
 * value to an optional listener. Touch input only turns ACTION_UP into performClick, so taps and
 * programmatic clicks all take the same path. openButton and closeButton set the state and redraw
 * without notifying the listener.
 */
package com.calderio.colorful.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-state switch: orange track with the knob on the right when on, grey with the knob on the
 * left when off. android:checked gives the initial state.
 */
public class SwitchButton extends View {
    public interface OnSwitchListener {
        void onSwitchChange(View view, boolean state);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSwitchListener listener;
    private boolean state;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute array holds a single entry, so index 0 is android:checked; if the layout
        // omits it, the switch starts off.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
        state = a.getBoolean(0, false);
        a.recycle();
        setClickable(true);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    public void openButton() {
        state = true;
        invalidate();
    }

    public void closeButton() {
        state = false;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener is called, so the listener always receives the value
        // now on screen.
        state = !state;
        invalidate();
        if (listener != null) {
            listener.onSwitchChange(this, state);
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true for every action, DOWN included, keeps the gesture coming to this view so
        // the UP arrives. There is no slop check, so an UP anywhere toggles the switch.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height is used as the corner radius and the knob radius, which gives round
        // ends. For example, w=100 and h=40 put the knob centre at x=80 when on and x=20 when off,
        // with radius 17 leaving a 3-pixel rim.
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(state ? 0xFFFF9800 : 0xFF757575);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(state ? w - r : r, r, r - 3, paint);
    }
}
