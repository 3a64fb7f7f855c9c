/*
 * Runs as a bound service: a client takes it from LocalBinder, sets a BluetoothCallback and calls
 * start, which checks permissions through local broadcasts and reports onBluetoothEnabled once the
 * adapter is on. Scan results fill the name map and may link or answer reads for advertise-type
 * devices. connect opens a GATT link, which counts as connected only after service discovery finds
 * the command characteristic. send splits each frame between GATT writes and a queue of
 * advertisements played one at a time on the main thread.
 */
package com.calderio.colorful.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calderio.colorful.beans.DeviceBean;
import com.calderio.colorful.callback.BluetoothCallback;
import com.calderio.colorful.constants.Permissions;
import com.calderio.colorful.data.CommonControl;
import com.calderio.colorful.permission.PermissionReq;
import com.calderio.colorful.utils.PermissionsBroadcastUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Bluetooth LE work behind BluetoothUtil: answers the permission checks, follows the adapter's
 * state, scans, keeps one GATT link per common device and advertises the frames meant for
 * advertise-type devices. It reports to the BluetoothCallback on the main thread.
 */
public class BluetoothLEService extends Service {
    private static final String TAG = "BluetoothLEService";
    /** The devices' GATT service, with a command characteristic (write) and a status one (read). */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID STATUS_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * Manufacturer id of the advertisements to advertise-type devices: the number of targets, the
     * last two address bytes of each, then the frame. Advertise-type devices send their status
     * under the same id.
     */
    public static final int MANUFACTURER_ID = 0xFFFF;
    /** How long each advertisement stays on the air before the next queued one. */
    private static final int ADVERTISE_WINDOW = 300;

    /**
     * Picks the permission set by platform level; check compares it with what is granted each time
     * it runs.
     */
    private final String[] permissions = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? Permissions.BLUETOOTH_MODE : Permissions.BLUETOOTH_MODE_12;
    /**
     * Main-thread handler: reports, the advertisement queue and the advertising timer all run
     * through it, so advertisements and advertising are only touched on that thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One GATT object per address, put by connect and taken out only by release, which also closes
     * it.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /**
     * Device names from scan records, used to name devices in connection reports; names.get
     * returns null for an address never seen by name.
     */
    private final Map<String, String> names = new ConcurrentHashMap<>();
    /**
     * The last frame sent or queued per address, used by send to skip repeats. It is cleared on
     * connection and on release, so the first frame to a fresh link is never skipped.
     */
    private final Map<String, byte[]> lastFrames = new ConcurrentHashMap<>();
    /**
     * Addresses whose status read waits for their next advertisement, answered and removed in
     * sighted.
     */
    private final Set<String> pendingReads = Collections.synchronizedSet(new HashSet<>());
    private final Queue<AdvertiseData> advertisements = new ArrayDeque<>();
    private BluetoothAdapter adapter;
    /**
     * Volatile because GATT and scan callbacks read it off the main thread; a null value makes
     * reports and sighted do nothing.
     */
    private volatile BluetoothCallback callback;
    /**
     * Whether onBluetoothEnabled(true) has been reported since start or since the adapter went
     * off; it keeps that report from repeating.
     */
    private boolean started;
    private boolean scanning;
    /**
     * True while an advertisement is on the air and the timer is pending; advertise uses it to
     * decide whether to start the chain.
     */
    private boolean advertising;

    public class LocalBinder extends Binder {
        public BluetoothLEService getService() {
            return BluetoothLEService.this;
        }
    }

    /**
     * One call on the callback, deferred by report to the main thread.
     */
    private interface Report {
        void to(BluetoothCallback callback);
    }

    /**
     * One receiver serves two registrations: local broadcasts for the permission actions, and the
     * system's adapter state broadcast, which is the only one reaching the final branch.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PermissionsBroadcastUtils.ACTION_CHECK_PERMISSION.equals(action)) {
                check();
            } else if (PermissionsBroadcastUtils.ACTION_PERMISSION_RESULT.equals(action)) {
                if (intent.getBooleanExtra(PermissionsBroadcastUtils.EXTRA_GRANTED, false)) {
                    enable();
                }
            } else {
                // Defaults to ERROR, so an intent without a state extra matches neither branch and
                // does nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    enable();
                } else if (state == BluetoothAdapter.STATE_OFF && started) {
                    started = false;
                    scanning = false;
                    report(cb -> cb.onBluetoothEnabled(false));
                }
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            // Results without an advertised name are dropped entirely and never reach the
            // callback.
            String name = record == null ? null : record.getDeviceName();
            if (name != null) {
                String address = result.getDevice().getAddress();
                names.put(address, name);
                // The manufacturer data is null when the record has none under MANUFACTURER_ID;
                // sighted turns that into an empty array.
                sighted(name, address, record.getManufacturerSpecificData(MANUFACTURER_ID));
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connected is not reported yet; onServicesDiscovered decides once the device's
                // services are known.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The link stays in gatts after a disconnect; only release closes and removes it.
                report(cb -> cb.onConnectionStateChange(names.get(address), address, DeviceBean.DEVICE_STATE_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (characteristic(gatt, COMMAND_UUID) != null) {
                connected(gatt.getDevice().getAddress());
            } else {
                // A device without the command characteristic is dropped, and it is reported
                // through the disconnected branch above.
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && STATUS_UUID.equals(characteristic.getUuid())) {
                String address = gatt.getDevice().getAddress();
                // Captured before posting because the report runs later on the main thread.
                byte[] data = characteristic.getValue();
                report(cb -> cb.onDataRead(address, data));
            }
        }
    };

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            Log.w(TAG, "advertising failed: " + errorCode);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager leaves adapter null, which turns scan, connect, enable and advertising
        // into no-ops.
        adapter = manager == null ? null : manager.getAdapter();
        IntentFilter filter = new IntentFilter(PermissionsBroadcastUtils.ACTION_CHECK_PERMISSION);
        filter.addAction(PermissionsBroadcastUtils.ACTION_PERMISSION_RESULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Unregisters both registrations of the same receiver, matching onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unregisterReceiver(receiver);
        // Drops pending reports and the advertising timer before tearing down, so none runs on a
        // destroyed service.
        handler.removeCallbacksAndMessages(null);
        stopScan();
        for (String address : gatts.keySet()) {
            release(address);
        }
        advertisements.clear();
        // With the queue emptied, this stops any advertisement on the air and starts none.
        nextAdvertisement();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void setCallback(BluetoothCallback callback) {
        this.callback = callback;
    }

    /** Once bound: asks for the denied permissions and for Bluetooth, or reports it enabled. */
    public void start() {
        // Clearing started makes enable report onBluetoothEnabled(true) again even when it was
        // already reported.
        started = false;
        check();
    }

    /**
     * With everything granted, goes straight to enable. Otherwise it asks for the missing
     * permissions by broadcast, and it may also ask for Bluetooth. The receiver calls enable later
     * when a granted result arrives.
     */
    private void check() {
        List<String> denied = PermissionReq.getDeniedPermissions(this, permissions);
        if (denied.isEmpty()) {
            enable();
            return;
        }
        broadcast(new Intent(PermissionsBroadcastUtils.ACTION_PERMISSIONS)
                .putExtra(PermissionsBroadcastUtils.EXTRA_PERMISSION, denied.toArray(new String[0])));
        if (adapter != null && !adapter.isEnabled()) {
            broadcast(new Intent(PermissionsBroadcastUtils.ACTION_REQUEST_ENABLE_BLUETOOTH));
        }
    }

    /** Asks for Bluetooth while it is off; reports it enabled once it is on. */
    private void enable() {
        if (adapter == null) {
            return;
        }
        if (!adapter.isEnabled()) {
            broadcast(new Intent(PermissionsBroadcastUtils.ACTION_REQUEST_ENABLE_BLUETOOTH));
        } else if (!started) {
            started = true;
            report(cb -> cb.onBluetoothEnabled(true));
        }
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The callback is read when the post runs, not when it is made, so a callback set to null in
     * between receives nothing.
     */
    private void report(Report report) {
        handler.post(() -> {
            BluetoothCallback cb = callback;
            if (cb != null) {
                report.to(cb);
            }
        });
    }

    /**
     * Null while the adapter is off, so scan and stopScan skip the scanner calls.
     */
    private BluetoothLeScanner scanner() {
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    /** Starts a scan; canClear forgets the names of devices without a link. */
    public void scan(boolean canClear) {
        // Keeps only names of addresses that still have a GATT object, so linked devices stay
        // named in reports.
        if (canClear) {
            names.keySet().retainAll(gatts.keySet());
        }
        BluetoothLeScanner scanner = scanner();
        // The scanning flag stops a second startScan on the same callback; it is set only after
        // startScan returns.
        if (scanner == null || scanning) {
            return;
        }
        try {
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
            scanning = true;
        } catch (SecurityException e) {
            Log.w(TAG, "scan not allowed", e);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // Cleared even when the scanner is unavailable, since the adapter being off already ends
        // the scan.
        scanning = false;
    }

    /**
     * A device was seen. Advertise-type devices have no link: being seen answers a pending read
     * with their status, and connects one that the callback names for broadcasting.
     */
    private void sighted(String name, String address, byte[] data) {
        // Unlike report, this calls the callback directly on the scan callback's thread.
        BluetoothCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onScanResult(name, address);
        if (DeviceBean.typeOf(name) != DeviceBean.DEVICE_TYPE_ADVERTISE) {
            return;
        }
        // A pending read is answered by this sighting alone, and the method returns, so the same
        // sighting never also connects the device.
        if (pendingReads.remove(address)) {
            cb.onDataRead(address, data == null ? new byte[0] : data);
            return;
        }
        List<String> broadcastList = new ArrayList<>();
        cb.getBroadcastDeviceList(broadcastList);
        // Marks the device connected with no GATT link; it goes through connected, so its last
        // frame is forgotten as for a real link.
        if (broadcastList.contains(address) && !CommonControl.getInstance().isConnected(address)) {
            connected(address);
        }
    }

    private void connected(String address) {
        lastFrames.remove(address);
        // Clearing the last frame first makes the next send reach this device even if the frame
        // has not changed.
        report(cb -> cb.onConnectionStateChange(names.get(address), address, DeviceBean.DEVICE_STATE_CONNECTED));
    }

    public void connect(String address) {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        // Closes any earlier link and clears its pending read and last frame, so one address never
        // holds two GATT objects.
        release(address);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        try {
            // Direct connection (autoConnect false), and LE transport where the platform allows
            // choosing it; the outcome arrives in gattCallback.
            BluetoothGatt gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                    : device.connectGatt(this, false, gattCallback);
            if (gatt != null) {
                gatts.put(address, gatt);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "connect not allowed", e);
        }
    }

    /** Closes a GATT link; a device without one is reported disconnected at once. */
    public void disconnect(String address) {
        // A read waiting on an advertisement is dropped, so a later sighting does not answer it.
        pendingReads.remove(address);
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            gatt.disconnect();
        } else {
            report(cb -> cb.onConnectionStateChange(names.get(address), address, DeviceBean.DEVICE_STATE_DISCONNECTED));
        }
    }

    /** Reads the status characteristic; without a link, waits for the device's next advertisement. */
    public void read(String address) {
        BluetoothGatt gatt = gatts.get(address);
        BluetoothGattCharacteristic status = characteristic(gatt, STATUS_UUID);
        if (status != null) {
            // The value comes back through onCharacteristicRead. With a link whose services are
            // not yet discovered, neither branch runs and no answer comes.
            gatt.readCharacteristic(status);
        } else if (gatt == null) {
            pendingReads.add(address);
        }
    }

    public void release(String address) {
        // Clears every trace of the address except its name, which the next scan(true) drops.
        pendingReads.remove(address);
        lastFrames.remove(address);
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * Returns null for a null gatt, for a missing service, which is the case before discovery, or
     * for a missing characteristic; callers treat null as "cannot use".
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    /**
     * Sends a frame to each address: advertised to the devices the callback names for
     * broadcasting, written to the others. Unless always, a device whose last frame was the same
     * is left out.
     */
    public void send(List<String> addresses, byte[] frame, boolean always) {
        List<String> broadcastList = new ArrayList<>();
        BluetoothCallback cb = callback;
        if (cb != null) {
            cb.getBroadcastDeviceList(broadcastList);
        }
        List<String> targets = new ArrayList<>();
        for (String address : addresses) {
            // Arrays.equals against null is false, so a device never sent to always gets the
            // frame.
            if (!always && Arrays.equals(frame, lastFrames.get(address))) {
                continue;
            }
            if (broadcastList.contains(address)) {
                targets.add(address);
            } else if (!write(address, frame)) {
                continue;
            }
            lastFrames.put(address, frame);
        }
        if (!targets.isEmpty()) {
            advertise(targets, frame);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean write(String address, byte[] frame) {
        BluetoothGatt gatt = gatts.get(address);
        BluetoothGattCharacteristic command = characteristic(gatt, COMMAND_UUID);
        if (command == null) {
            return false;
        }
        // No-response writes do not wait for an acknowledgement from the device.
        int type = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the call returns a status code, so success means GATT_SUCCESS; older
            // levels return a boolean from the deprecated form below.
            return gatt.writeCharacteristic(command, frame, type) == BluetoothGatt.GATT_SUCCESS;
        }
        command.setWriteType(type);
        command.setValue(frame);
        return gatt.writeCharacteristic(command);
    }

    private void advertise(List<String> targets, byte[] frame) {
        int n = targets.size();
        // Payload layout: count, two bytes per target, then the frame. For targets
        // 12:34:56:78:9A:BC and 11:22:33:44:01:02 and a 3-byte frame, the payload is 8 bytes:
        // 0x02, 0x9A, 0xBC, 0x01, 0x02, then the frame.
        byte[] data = new byte[1 + 2 * n + frame.length];
        data[0] = (byte) n;
        for (int i = 0; i < n; i++) {
            String address = targets.get(i);
            // Characters 12-13 and 15-16 of the colon-separated address are its last two bytes in
            // hex.
            data[1 + 2 * i] = (byte) Integer.parseInt(address.substring(12, 14), 16);
            data[2 + 2 * i] = (byte) Integer.parseInt(address.substring(15, 17), 16);
        }
        System.arraycopy(frame, 0, data, 1 + 2 * n, frame.length);
        AdvertiseData advertisement = new AdvertiseData.Builder().addManufacturerData(MANUFACTURER_ID, data).build();
        // Queued on the main thread so the queue is never touched by two threads. A chain already
        // running picks the item up when its window ends.
        handler.post(() -> {
            advertisements.add(advertisement);
            if (!advertising) {
                nextAdvertisement();
            }
        });
    }

    /** Ends the advertisement on the air and starts the next queued one for ADVERTISE_WINDOW ms. */
    private void nextAdvertisement() {
        // Null while Bluetooth is off: a polled advertisement is then discarded, and the chain
        // stops.
        BluetoothLeAdvertiser advertiser = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeAdvertiser() : null;
        try {
            if (advertising && advertiser != null) {
                advertiser.stopAdvertising(advertiseCallback);
            }
            AdvertiseData advertisement = advertisements.poll();
            // An empty queue ends the chain with advertising false, so the next advertise call
            // starts it again.
            advertising = advertisement != null && advertiser != null;
            if (advertising) {
                advertiser.startAdvertising(new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                        .setConnectable(false).build(), advertisement, advertiseCallback);
                // Each call schedules the next one, so queued advertisements go out one after
                // another, each for one window.
                handler.postDelayed(this::nextAdvertisement, ADVERTISE_WINDOW);
            }
        } catch (SecurityException e) {
            // Cleared so a later advertise call can restart the chain after a refusal.
            advertising = false;
            Log.w(TAG, "advertising not allowed", e);
        }
    }
}
