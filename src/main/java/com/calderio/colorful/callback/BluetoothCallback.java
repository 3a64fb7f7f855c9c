/*
 * Mostly one-way reports keyed by device address; only getBroadcastDeviceList goes the other way,
 * letting the implementer fill a list that the caller passes in.
 */
package com.calderio.colorful.callback;

import java.util.List;

/**
 * What BluetoothUtil reports to the screen that owns the device lists.
 */
public interface BluetoothCallback {
    void onScanResult(String name, String address);

    /** state is one of the DeviceBean.DEVICE_STATE_* values. */
    void onConnectionStateChange(String name, String address, int state);

    void onDataRead(String address, byte[] data);

    void onBluetoothEnabled(boolean enable);

    /** Fills addressList with the advertise-type devices that commands are to reach. */
    void getBroadcastDeviceList(List<String> addressList);
}
