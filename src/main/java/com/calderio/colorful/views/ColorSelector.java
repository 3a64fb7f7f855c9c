/*
 * Draws one filled circle per colour in equal-width slots and maps a lifted touch back to a slot.
 * onTouchEvent updates select and hint and redraws, and onDraw reads them to place the ring.
 */
package com.calderio.colorful.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour slots. The selected slot carries a ring while it is marked (hint). Only a touch
 * calls the listener, after the touched slot has become the selected one.
 */
public class ColorSelector extends View {
    public interface OnSelectListener {
        boolean onSelect(View view, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener listener;
    /**
     * Empty until filled; with no colours, nothing is drawn and touches are ignored.
     */
    protected int[] colors = new int[0];
    protected int select;
    protected boolean hint;

    public ColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && colors.length > 0 && getWidth() > 0) {
            // The slot index comes from the x position: a width of 500 with 5 colours puts x = 320
            // in slot 3.
            int i = (int) (event.getX() * colors.length / getWidth());
            // Clamped because the finger can be lifted outside the view, which gives a negative or
            // too large index.
            select = Math.max(0, Math.min(colors.length - 1, i));
            hint = true;
            invalidate();
            if (listener != null) {
                listener.onSelect(this, select);
            }
        }
        // Consuming every event, ACTION_DOWN included, is what brings the later ACTION_UP to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = (float) getWidth() / Math.max(1, colors.length);
        // Six pixels are left free so the rings at r + 2 and r + 5 fit inside the slot.
        float r = Math.min(slot, getHeight()) / 2 - 6;
        for (int i = 0; i < colors.length; i++) {
            float cx = slot * i + slot / 2, cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, r, paint);
            if (hint && i == select) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, r + 2, paint);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(cx, cy, r + 5, paint);
            }
        }
    }
}
