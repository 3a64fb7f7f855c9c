/*
 * The constructor wires everything and posts tick(), which reposts itself every 100 ms on the main
 * looper. Each tick first passes any new app advertisement to advertise-type devices through
 * listen(), then hands every scan callback one advertisement per device. Links go through
 * accept(), which wraps the app's GATT callback so connects, disconnects and writes are logged
 * before the app sees them. Tests move time forward with runUntil.
 */
package com.calderio.colorful.standin;

import static com.calderio.colorful.service.BluetoothLEService.COMMAND_UUID;
import static com.calderio.colorful.service.BluetoothLEService.MANUFACTURER_ID;
import static com.calderio.colorful.service.BluetoothLEService.SERVICE_UUID;
import static com.calderio.colorful.service.BluetoothLEService.STATUS_UUID;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.calderio.colorful.beans.DeviceBean;
import com.calderio.colorful.data.CommonControl;
import com.calderio.colorful.service.BluetoothLEService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

// A stand-in for the LED devices, built on Robolectric's Bluetooth shadows: it turns the adapter
// on, lets bindService reach the app's BluetoothLEService as Android would, advertises the
// devices every 100 ms while the app scans, accepts their GATT links, answers the status read,
// and logs every frame they get (written or advertised) decoded, e.g. "BLE-RGB-01 color 255 0 0".
public class LedDeviceStandIn {
    public static final String[] DEVICES = {"BLE-RGB-01", "BLE-RGBCCT-02", "ADV-RGBW-03"};
    /** What the devices understand: command names by code, and their payload sizes. */
    private static final String[] COMMANDS = {null, "light", "color", "cct", "single", "brightness",
            "status", "time", "laser", "laser-mode", "laser-speed", "pins"};
    private static final int[] SIZES = {0, 1, 3, 2, 1, 2, 4, 4, 1, 1, 1, 3};
    /** The devices' status: light on. */
    private static final byte[] STATUS = {0x7E, 5, 0x10, 1, (byte) 0xEF};
    private static final int TICK = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Set<String> silent = ConcurrentHashMap.newKeySet();
    private final Application app;
    private final BluetoothAdapter adapter;
    private AdvertiseData heard;

    /**
     * Call before the activity starts. Devices get the addresses C0:FF:EE:00:00:01, 02, ... in the
     * order of names (DEVICES when none is given).
     */
    public static LedDeviceStandIn start(Application app, String... names) {
        return new LedDeviceStandIn(app, names.length == 0 ? DEVICES : names);
    }

    private LedDeviceStandIn(Application app, String[] names) {
        this.app = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            BluetoothDevice device = adapter.getRemoteDevice(String.format(Locale.ROOT, "C0:FF:EE:00:00:%02X", i + 1));
            shadowOf(device).setName(name);
            shadowOf(device).setGattConnectionInterceptor(gatt -> accept(gatt, name));
            devices.put(device.getAddress(), name);
        }
        Intent intent = new Intent("wl.action.service.BluetoothLEService").setPackage(app.getPackageName());
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothLEService.class), service.onBind(intent));
        handler.post(this::tick);
    }

    /** Every frame the devices got, decoded, with their GATT connects and disconnects, in order. */
    public List<String> frames() {
        return new ArrayList<>(log);
    }

    public String address(String name) {
        return devices.entrySet().stream().filter(d -> d.getValue().equals(name)).findFirst().map(Map.Entry::getKey).orElse(null);
    }

    /**
     * The device stops answering: a common one leaves status reads unanswered, an advertise-type
     * one stops advertising (its advertisements are its answers).
     */
    public void silence(String name) {
        silent.add(name);
    }

    /** Turns the adapter on or off and broadcasts the change, as Android does. */
    public void bluetooth(boolean on) {
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** Runs the app until count devices stand connected in the recent group (group 1). */
    public boolean awaitConnected(int count) throws InterruptedException {
        return runUntil(() -> CommonControl.getInstance().getConnectedAddressList(1).size() >= count, 10000);
    }

    /**
     * Runs the app until exactly count time-sync frames stand in the log: the app sends one for
     * each connection it has confirmed.
     */
    public boolean awaitConfirmed(int count) throws InterruptedException {
        return runUntil(() -> frames().stream().filter(f -> f.contains(" time ")).count() == count, 10000);
    }

    /**
     * Runs the main looper 100 ms at a time, pausing 25 ms of real time for the app's timer
     * thread, until done holds or timeoutMs of real time pass; returns whether done holds.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
            Thread.sleep(25);
        }
        return true;
    }

    private void tick() {
        listen();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                for (Map.Entry<String, String> device : devices.entrySet()) {
                    String name = device.getValue();
                    if (!silent.contains(name) || DeviceBean.typeOf(name) == DeviceBean.DEVICE_TYPE_COMMON) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement(device.getKey(), name));
                    }
                }
            }
        }
        handler.postDelayed(this::tick, TICK);
    }

    /** A device's advertisement: its name, and its status under the app's manufacturer id. */
    private ScanResult advertisement(String address, String name) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(name.length() + 1);
        record.write(0x09);
        record.writeBytes(name.getBytes());
        record.write(STATUS.length + 3);
        record.write(0xFF);
        record.write(MANUFACTURER_ID & 0xFF);
        record.write(MANUFACTURER_ID >> 8);
        record.writeBytes(STATUS);
        // Every advertisement reports the same fixed signal strength of -50, unlike real scans.
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record.toByteArray()),
                -50, SystemClock.elapsedRealtimeNanos());
    }

    /** Advertise-type devices hear the app's advertisement when it changes. */
    private void listen() {
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        AdvertiseData data = advertiser == null ? null : shadowOf(advertiser).getLastAdvertisingData();
        byte[] bytes = data == null || data == heard ? null : data.getManufacturerSpecificData().get(MANUFACTURER_ID);
        heard = data;
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // The app's advertisement holds a count n, then n two-byte address tails, then one frame.
        // With n = 1 and tail 00 03, the frame from byte 3 on goes to the device at
        // C0:FF:EE:00:00:03 if its type is advertise.
        byte[] frame = Arrays.copyOfRange(bytes, 1 + 2 * bytes[0], bytes.length);
        for (int i = 0; i < bytes[0]; i++) {
            String suffix = String.format(Locale.ROOT, "%02X:%02X", bytes[1 + 2 * i], bytes[2 + 2 * i]);
            for (Map.Entry<String, String> device : devices.entrySet()) {
                if (device.getKey().endsWith(suffix) && DeviceBean.typeOf(device.getValue()) == DeviceBean.DEVICE_TYPE_ADVERTISE) {
                    log.add(decode(device.getValue(), frame));
                }
            }
        }
    }

    /** A common device's side of a GATT link: its service, its status, and what it is sent. */
    private void accept(BluetoothGatt gatt, String name) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(STATUS_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        status.setValue(STATUS);
        service.addCharacteristic(status);
        shadow.addDiscoverableService(service);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                log.add(name + (state == BluetoothProfile.STATE_CONNECTED ? " connected" : " disconnected"));
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                log.add(decode(name, c.getValue()));
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                if (!silent.contains(name)) {
                    app.onCharacteristicRead(g, c, value, status);
                }
            }
        });
        // The link is reported connected 100 ms after the app asks, on the main looper.
        handler.postDelayed(() -> shadow.notifyConnection(gatt.getDevice().getAddress()), TICK);
    }

    private static String decode(String name, byte[] f) {
        // A frame is 0x7E, its own length, a code, the payload and 0xEF. For example, 7E 07 02 FF
        // 00 00 EF has code 2 and three payload bytes, matching SIZES[2], and reads "color 255 0
        // 0".
        int code = f.length > 3 ? f[2] : 0;
        if (code < 1 || code >= COMMANDS.length || f[0] != 0x7E || f[1] != f.length
                || f[f.length - 1] != (byte) 0xEF || SIZES[code] != f.length - 4) {
            return name + " bad frame " + Arrays.toString(f);
        }
        StringBuilder text = new StringBuilder(name).append(' ').append(COMMANDS[code]);
        for (int i = 3; i < f.length - 1; i++) {
            text.append(' ').append(f[i] & 0xFF);
        }
        return text.toString();
    }
}
