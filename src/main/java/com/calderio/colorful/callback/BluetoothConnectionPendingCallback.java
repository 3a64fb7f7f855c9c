/*
 * One call toggles a pending indicator; the other reports how many devices are still pending.
 */
package com.calderio.colorful.callback;

/**
 * Lets BluetoothUtil show that a connection is under way.
 */
public interface BluetoothConnectionPendingCallback {
    void onConnectionPending(boolean show);

    int getPendingDeviceCount();
}
