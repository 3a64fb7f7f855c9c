package com.calderio.colorful.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON: to be written (Bluetooth issue).
public class BluetoothLEService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
