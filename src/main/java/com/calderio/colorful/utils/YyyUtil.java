/*
 * Turns accelerometer readings into colour changes. init stores the application context and the
 * sensor manager, startYyy registers this object for accelerometer events and stopYyy removes it.
 * onSensorChanged filters those events down to shakes and sends each new colour through
 * BluetoothUtil. init must run before start or stop, since both use the sensor manager it sets.
 */
package com.calderio.colorful.utils;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.calderio.colorful.data.CommonControl;

import java.util.Random;

/**
 * Shake to change colour: while started, a shake of the phone sends a new colour to the connected
 * devices of the selected group.
 */
public class YyyUtil implements SensorEventListener {
    /** Acceleration, in g, above which a movement counts as a shake. */
    private static final float SHAKE_THRESHOLD = 2.5f;
    /** One shake sets off several events: those within this time of the last shake are ignored. */
    private static final long SHAKE_INTERVAL = 1000;
    private static final YyyUtil instance = new YyyUtil();

    private final Random random = new Random();
    private Context context;
    private SensorManager sensorManager;
    /**
     * Starts one interval in the past, so the very first shake counts even right after boot.
     */
    private long lastShakeTime = -SHAKE_INTERVAL;
    private float hue;

    public static YyyUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startYyy() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, and shakes are never seen.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stopYyy() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Size of the acceleration in g; a phone at rest reads about 1, and a reading of (20, 15,
        // 10) m/s² gives about 2.75, which counts as a shake.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (g < SHAKE_THRESHOLD || now - lastShakeTime < SHAKE_INTERVAL) {
            return;
        }
        lastShakeTime = now;
        // A hue at least 60 degrees away from the last one, so each shake visibly changes colour.
        hue = (hue + 60 + random.nextInt(241)) % 360;
        int color = Color.HSVToColor(new float[]{hue, 1f, 1f});
        // isSend true sends the colour even when it equals the frame a device got last.
        BluetoothUtil.getInstance().sendColor(context, CommonControl.getInstance().getSelectConnectedAddressList(), color, true);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
