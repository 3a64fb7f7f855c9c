/*
 * Draws the wheel for the current mode and turns each press or drag into a colour, a marker point
 * and an angle for the listener. onTouchEvent works out the angle and the distance from the
 * centre, picks the colour by mode, moves the marker and redraws. onDraw paints the gradient, the
 * inner disc and the marker from the same colour arrays, so the colour reported matches what is
 * painted under the finger.
 */
package com.calderio.colorful.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel. Angles run clockwise from three o'clock, 0..2pi. MODE1: hue by angle, saturation
 * by distance from the centre. MODE2: pure hues on a ring around a white centre. MODE3: ring from
 * warm (0) to cool (2pi). MODE4: ring from dark (0) to full level (2pi).
 */
public class RainbowPalette extends View {
    public static final int MODE1 = 1;
    public static final int MODE2 = 2;
    public static final int MODE3 = 3;
    public static final int MODE4 = 4;
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private static final int[] CCT = {0xFFFFA040, Color.WHITE, 0xFFA0C8FF};
    private static final int[] LEVEL = {Color.BLACK, Color.WHITE};

    public interface OnColorChangedListener {
        void onColorChanged(int color, Point p, double degree);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    private int mode = MODE1;
    private Point marker;

    public RainbowPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // A marker from the old mode would point at a different colour in the new one.
        marker = null;
        invalidate();
    }

    private float radius() {
        // Half the shorter side less an 8-pixel margin; before layout this is zero or negative,
        // and both onDraw and onTouchEvent then skip their work.
        return Math.min(getWidth(), getHeight()) / 2f - 8;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        if (r <= 0) {
            return;
        }
        int[] ring = mode == MODE3 ? CCT : mode == MODE4 ? LEVEL : HUES;
        paint.setStyle(Paint.Style.FILL);
        // SweepGradient spreads the colours evenly clockwise from three o'clock, matching the
        // angle worked out in onTouchEvent.
        paint.setShader(new SweepGradient(cx, cy, ring, null));
        canvas.drawCircle(cx, cy, r, paint);
        if (mode == MODE1) {
            paint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, r, paint);
        }
        paint.setShader(null);
        if (mode != MODE1) {
            paint.setColor(mode == MODE2 ? Color.WHITE : Color.DKGRAY);
            // The inner half is a disc: white in MODE2, where touching it picks white, and dark
            // grey in MODE3 and MODE4, where a touch there still picks by angle.
            canvas.drawCircle(cx, cy, r / 2, paint);
        }
        if (marker != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(marker.x, marker.y, 14, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(marker.x, marker.y, 10, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float r = radius();
        // Only presses and drags pick a colour; returning true still claims the gesture, so the
        // moves keep arriving.
        if (r <= 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // With y pointing down, atan2 already runs clockwise: a touch straight below the centre
        // gives pi/2, which MODE1 turns into hue 90, between yellow and green.
        double degree = Math.atan2(dy, dx);
        if (degree < 0) {
            degree += 2 * Math.PI;
        }
        float fraction = (float) Math.min(1, Math.hypot(dx, dy) / r);
        boolean centre = mode == MODE2 && fraction < 0.5f;
        if (mode != MODE1 && !centre) {
            fraction = 0.75f; // onto the middle of the ring
        }
        int color;
        if (centre) {
            color = Color.WHITE;
        } else if (mode == MODE3) {
            // Warm to white over the first half-turn, then white to cool over the second, so an
            // angle of pi gives pure white.
            color = degree < Math.PI ? blend(CCT[0], CCT[1], degree / Math.PI) : blend(CCT[1], CCT[2], degree / Math.PI - 1);
        } else if (mode == MODE4) {
            // At an angle of pi the blend is halfway: 0 + 255 * 0.5 truncates to 127 in each
            // channel.
            color = blend(LEVEL[0], LEVEL[1], degree / (2 * Math.PI));
        } else {
            color = Color.HSVToColor(new float[]{(float) Math.toDegrees(degree), mode == MODE1 ? fraction : 1, 1});
        }
        double len = Math.hypot(dx, dy);
        // The scale moves the marker to fraction * r along the touch direction. With r = 200, a
        // touch 300 pixels out lands on the rim at 200, and in a ring mode a touch 40 pixels out
        // is pushed out to 150. A length of 0 would divide by zero, so that marker stays at the
        // centre.
        float scale = centre || len == 0 ? 1 : (float) (fraction * r / len);
        marker = new Point(Math.round(getWidth() / 2f + dx * scale), Math.round(getHeight() / 2f + dy * scale));
        invalidate();
        if (listener != null) {
            listener.onColorChanged(color, marker, degree);
        }
        return true;
    }

    private static int blend(int from, int to, double t) {
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
