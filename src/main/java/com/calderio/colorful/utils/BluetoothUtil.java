/*
 * Gives the screens one process-wide entry to BluetoothLEService. bindService starts a bind, and
 * once onServiceConnected hands over the service, every scan, connect and send call is forwarded
 * to it. Calls made before then, or after unbindService, are dropped without effect. Each send
 * method packs its values through send and frame, so all commands share one byte layout and one
 * check for a null or empty address list. The service reference and the callbacks are shared state
 * of the single instance, so a callback set before the bind is passed on when the service arrives.
 */
package com.calderio.colorful.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;

import com.calderio.colorful.callback.BluetoothCallback;
import com.calderio.colorful.callback.BluetoothConnectionPendingCallback;
import com.calderio.colorful.service.BluetoothLEService;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The screens' way to the LED devices. It binds BluetoothLEService, which scans, keeps the links
 * and advertises, and turns each command into one frame, built only by {@link #frame}:
 * <pre>
 *   0x7E | length of the whole frame | code | payload, one byte a value | 0xEF
 * </pre>
 * Codes and payloads: 0x01 light on (on); 0x02 colour (r, g, b); 0x03 colour temperature (warm,
 * cool); 0x04 single colour (level); 0x05 brightness (brightness, mode); 0x06 RGB/W/CCT status
 * (rgb on, w on, cct on, mode); 0x07 system time (hour, minute, second, day of week, 1 = Sunday);
 * 0x08 laser (level); 0x09 laser mode (mode); 0x0A laser speed (speed); 0x0B pin sequence (the
 * colour of pins 1 to 3, 0 = R, 1 = G, 2 = B). Flags are 1 for on, 0 for off.
 * <p>
 * A common device gets the frame written to its command characteristic; advertise-type devices
 * that BluetoothCallback#getBroadcastDeviceList names get it as advertisement data.
 * <p>
 * isSend, the last argument of every send call: true always sends; false leaves out each device
 * whose last frame since it connected is this same frame.
 */
public class BluetoothUtil {
    private static final String ACTION_SERVICE = "wl.action.service.BluetoothLEService";
    private static final int LIGHT_ON = 0x01;
    private static final int COLOR = 0x02;
    private static final int COLOR_TEMPERATURE = 0x03;
    private static final int SINGLE_COLOR = 0x04;
    private static final int BRIGHTNESS = 0x05;
    private static final int RGBWCCT_STATUS = 0x06;
    private static final int SYSTEM_TIME = 0x07;
    private static final int LASER = 0x08;
    private static final int LASER_MODE = 0x09;
    private static final int LASER_SPEED = 0x0A;
    private static final int PIN_SEQUENCE = 0x0B;

    /**
     * Single instance, so the binding and the callbacks set from one screen reach all the others.
     */
    private static final BluetoothUtil instance = new BluetoothUtil();

    /**
     * Written on the binder callbacks and read by every caller; volatile makes a newly connected
     * service visible to them. Each method copies it to a local, so a disconnect between the null
     * check and the call can't null it midway.
     */
    private volatile BluetoothLEService service;
    private BluetoothCallback callback;
    private BluetoothConnectionPendingCallback pendingCallback;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only the service's own LocalBinder carries getService; any other binder leaves the
            // service unset.
            if (!(binder instanceof BluetoothLEService.LocalBinder)) {
                return;
            }
            BluetoothLEService connected = ((BluetoothLEService.LocalBinder) binder).getService();
            // The callback goes in before the service is published and started, so the first
            // events that start produces already find it.
            connected.setCallback(callback);
            service = connected;
            connected.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process dies; later calls do nothing until the service
            // connects again.
            service = null;
        }
    };

    public static BluetoothUtil getInstance() {
        return instance;
    }

    /**
     * Kept here as well as passed on, so a callback set before the bind completes still reaches
     * the service in onServiceConnected.
     */
    public void setBluetoothServiceCallback(BluetoothCallback callback) {
        this.callback = callback;
        BluetoothLEService s = service;
        if (s != null) {
            s.setCallback(callback);
        }
    }

    public void setBluetoothConnectionPendingCallback(BluetoothConnectionPendingCallback callback) {
        pendingCallback = callback;
    }

    public void bindService(Context context) {
        // Cleared first, so calls made before the new binding arrives are dropped instead of
        // reaching an old service.
        service = null;
        // Setting the package keeps the action inside this app; Android rejects binding a service
        // through an implicit intent that names no package.
        Intent intent = new Intent(ACTION_SERVICE).setPackage(context.getPackageName());
        // The application context keeps the binding alive beyond the screen that asked for it.
        // bound records whether the bind was accepted, so unbindService only undoes a real one,
        // since unbinding an unknown connection throws.
        bound = context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        service = null;
        if (bound) {
            bound = false;
            context.getApplicationContext().unbindService(connection);
        }
    }

    public void scanLEDevice(Context context, boolean canClear) {
        BluetoothLEService s = service;
        if (s != null) {
            s.scan(canClear);
        }
    }

    public void stopScanLEDevice(Context context) {
        BluetoothLEService s = service;
        if (s != null) {
            s.stopScan();
        }
    }

    public void connectDevice(Context context, String address) {
        BluetoothLEService s = service;
        if (s == null) {
            return;
        }
        // The pending callback is told only after the request has reached the service; with no
        // service, neither happens.
        s.connect(address);
        if (pendingCallback != null) {
            pendingCallback.onConnectionPending(true);
        }
    }

    public void disconnectDevice(Context context, String address) {
        BluetoothLEService s = service;
        if (s != null) {
            s.disconnect(address);
        }
    }

    public void readConnectionState(Context context, String address) {
        BluetoothLEService s = service;
        if (s != null) {
            s.read(address);
        }
    }

    public void releaseResource(Context context, String address) {
        BluetoothLEService s = service;
        if (s != null) {
            s.release(address);
        }
    }

    public void sendLightOn(Context context, String address, boolean on, boolean isSend) {
        sendLightOn(context, Collections.singletonList(address), on, isSend);
    }

    public void sendLightOn(Context context, List<String> addresses, boolean on, boolean isSend) {
        send(addresses, isSend, LIGHT_ON, flag(on));
    }

    public void sendColor(Context context, List<String> addresses, int color, boolean isSend) {
        send(addresses, isSend, COLOR, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void sendColorTemperature(Context context, List<String> addresses, int warm, int cool, boolean isSend) {
        send(addresses, isSend, COLOR_TEMPERATURE, warm, cool);
    }

    public void sendSingleColor(Context context, List<String> addresses, int level, boolean isSend) {
        send(addresses, isSend, SINGLE_COLOR, level);
    }

    public void sendBrightnessChange(Context context, List<String> addresses, int brightness, int mode, boolean isSend) {
        send(addresses, isSend, BRIGHTNESS, brightness, mode);
    }

    public void sendRGBWCCTStatus(Context context, List<String> addresses, boolean rgbOn, boolean wOn, boolean cctOn, int mode, boolean isSend) {
        send(addresses, isSend, RGBWCCT_STATUS, flag(rgbOn), flag(wOn), flag(cctOn), mode);
    }

    public void sendSystemTime(Context context, String address, boolean isSend) {
        Calendar now = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK already counts Sunday as 1, matching the frame. At 14:05:09 on a
        // Wednesday the frame is 7E 08 07 0E 05 09 04 EF.
        send(Collections.singletonList(address), isSend, SYSTEM_TIME, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND), now.get(Calendar.DAY_OF_WEEK));
    }

    public void sendLaser(Context context, List<String> addresses, int level, boolean isSend) {
        send(addresses, isSend, LASER, level);
    }

    public void sendLaserMode(Context context, List<String> addresses, int mode, boolean isSend) {
        send(addresses, isSend, LASER_MODE, mode);
    }

    public void sendLaserSpeed(Context context, List<String> addresses, int speed, boolean isSend) {
        send(addresses, isSend, LASER_SPEED, speed);
    }

    /** sequence[pin] = the colour that pin carries: 0 = R, 1 = G, 2 = B. */
    public void sendPinSequence(Context context, List<String> addresses, int[] sequence, boolean isSend) {
        // The array needs at least three entries; a shorter one throws
        // ArrayIndexOutOfBoundsException, and entries past the third are not sent.
        send(addresses, isSend, PIN_SEQUENCE, sequence[0], sequence[1], sequence[2]);
    }

    private void send(List<String> addresses, boolean isSend, int code, int... payload) {
        BluetoothLEService s = service;
        // A null or empty address list sends nothing, as does a service that is not connected.
        if (s != null && addresses != null && !addresses.isEmpty()) {
            s.send(addresses, frame(code, payload), isSend);
        }
    }

    private static byte[] frame(int code, int... payload) {
        // Start, length, code and end add four bytes around the payload, so sendColor with
        // 0xFF0000 builds 7E 07 02 FF 00 00 EF.
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 0x7E;
        // The length counts the whole frame, start and end markers included.
        frame[1] = (byte) frame.length;
        frame[2] = (byte) code;
        for (int i = 0; i < payload.length; i++) {
            // The cast keeps only the low 8 bits, so 256 goes out as 00 and -1 as FF.
            frame[3 + i] = (byte) payload[i];
        }
        frame[frame.length - 1] = (byte) 0xEF;
        return frame;
    }

    private static int flag(boolean on) {
        return on ? 1 : 0;
    }
}
