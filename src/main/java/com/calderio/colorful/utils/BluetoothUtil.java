package com.calderio.colorful.utils;

import android.content.Context;

import com.calderio.colorful.callback.BluetoothCallback;
import com.calderio.colorful.callback.BluetoothConnectionPendingCallback;

import java.util.List;

// SKELETON: to be written (Bluetooth issue).
public class BluetoothUtil {
    private static final BluetoothUtil instance = new BluetoothUtil();

    public static BluetoothUtil getInstance() {
        return instance;
    }

    public void setBluetoothServiceCallback(BluetoothCallback callback) {
    }

    public void setBluetoothConnectionPendingCallback(BluetoothConnectionPendingCallback callback) {
    }

    public void bindService(Context context) {
    }

    public void unbindService(Context context) {
    }

    public void scanLEDevice(Context context, boolean canClear) {
    }

    public void stopScanLEDevice(Context context) {
    }

    public void connectDevice(Context context, String address) {
    }

    public void disconnectDevice(Context context, String address) {
    }

    public void readConnectionState(Context context, String address) {
    }

    public void releaseResource(Context context, String address) {
    }

    public void sendLightOn(Context context, String address, boolean on, boolean isSend) {
    }

    public void sendLightOn(Context context, List<String> addresses, boolean on, boolean isSend) {
    }

    public void sendColor(Context context, List<String> addresses, int color, boolean isSend) {
    }

    public void sendColorTemperature(Context context, List<String> addresses, int warm, int cool, boolean isSend) {
    }

    public void sendSingleColor(Context context, List<String> addresses, int level, boolean isSend) {
    }

    public void sendBrightnessChange(Context context, List<String> addresses, int brightness, int mode, boolean isSend) {
    }

    public void sendRGBWCCTStatus(Context context, List<String> addresses, boolean rgbOn, boolean wOn, boolean cctOn, int mode, boolean isSend) {
    }

    public void sendSystemTime(Context context, String address, boolean isSend) {
    }

    public void sendLaser(Context context, List<String> addresses, int level, boolean isSend) {
    }

    public void sendLaserMode(Context context, List<String> addresses, int mode, boolean isSend) {
    }

    public void sendLaserSpeed(Context context, List<String> addresses, int speed, boolean isSend) {
    }

    /** sequence[pin] = the colour that pin carries: 0 = R, 1 = G, 2 = B. */
    public void sendPinSequence(Context context, List<String> addresses, int[] sequence, boolean isSend) {
    }
}
