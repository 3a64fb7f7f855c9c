/*
 * Robolectric tests run MainActivity against the devices that LedDeviceStandIn.start brings up,
 * and check scanning, automatic and manual connection with its eight-device limit, the permission
 * and Bluetooth-off flows, teardown and command frames. State is read back from the CommonControl
 * singleton, where group 0 lists nearby devices and group 1 the connected ones, and from the frame
 * strings the devices record. idle advances the main looper's clock for delayed tasks, and
 * runUntil polls for work done on other threads.
 */
package com.calderio.colorful.bluetooth;

import static com.calderio.colorful.beans.DeviceBean.DEVICE_STATE_CONNECTED;
import static com.calderio.colorful.standin.LedDeviceStandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calderio.colorful.R;
import com.calderio.colorful.activity.MainActivity;
import com.calderio.colorful.beans.CurrentModeBean;
import com.calderio.colorful.beans.DeviceBean;
import com.calderio.colorful.constants.Permissions;
import com.calderio.colorful.data.CommonControl;
import com.calderio.colorful.standin.LedDeviceStandIn;
import com.calderio.colorful.utils.BluetoothUtil;
import com.calderio.colorful.utils.PermissionsBroadcastUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * Nine names, one more than the eight connections the tests expect the app to allow; the ADV
     * prefix marks an advertised device.
     */
    private static final String[] NINE = {"BLE-RGB-01", "BLE-RGBCCT-02", "ADV-RGBW-03", "BLE-RGB-04",
            "BLE-RGB-05", "BLE-RGB-06", "BLE-RGB-07", "BLE-RGB-08", "BLE-RGB-09"};
    private final Application app = RuntimeEnvironment.getApplication();
    private LedDeviceStandIn devices;
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        // SDK_INT is a static field, so it is put back to 35 after each test; the permission test
        // lowers it to 31.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        // A test that has already destroyed its own activity sets controller to null, so it is not
        // destroyed twice.
        if (controller != null) {
            controller.destroy();
        }
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * The permission grant and the devices must exist before the activity opens, because its first
     * start checks permissions and begins scanning.
     */
    private MainActivity start(boolean grant, String... names) {
        if (grant) {
            shadowOf(app).grantPermissions(Permissions.BLUETOOTH_MODE_12);
        }
        devices = LedDeviceStandIn.start(app, names);
        return open();
    }

    private static List<DeviceBean> group(int index) {
        return CommonControl.getInstance().getDeviceGroupBeanList().get(index).getDeviceList();
    }

    private static DeviceBean device(int group, String name) {
        // Returns null for an unknown name, which makes tap's indexOf give -1.
        return group(group).stream().filter(d -> d.getDeviceName().equals(name)).findFirst().orElse(null);
    }

    private long count(String text) {
        // Counts every frame containing the text, so a trailing space, as in "time ", keeps
        // similar words from matching.
        return devices.frames().stream().filter(f -> f.contains(text)).count();
    }

    /**
     * onChildClick reads the group and device indexes from the row's tags, so a bare View carrying
     * those tags stands in for a list row, and the list and position arguments are unused.
     */
    private void tap(MainActivity activity, int group, String name) {
        View row = new View(activity);
        row.setTag(R.id.tag_group_index, group);
        row.setTag(R.id.tag_device_index, group(group).indexOf(device(group, name)));
        activity.onChildClick(null, row, group, 0, 0);
    }

    private static void idle(int ms) {
        // Only the main looper's clock moves here; posted and delayed tasks due within ms run,
        // while background threads do not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void scanCycleListsAdvertisedDevicesAsNearby() throws Exception {
        start(true);
        assertTrue(runUntil(() -> group(0).size() == 3, 5000));
        assertEquals(Arrays.asList(LedDeviceStandIn.DEVICES),
                Arrays.asList(group(0).get(0).getDeviceName(), group(0).get(1).getDeviceName(), group(0).get(2).getDeviceName()));
        // Scanning runs in cycles: one scan is active at start, none after 4000 ms, and a new one
        // after 6500 ms in total.
        List<?> scans = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans();
        assertEquals(1, scans.size());
        idle(4000);
        assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size());
        idle(2500);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void autoConnectConfirmsUpToEightAndTimesOutASilentDevice() throws Exception {
        shadowOf(app).grantPermissions(Permissions.BLUETOOTH_MODE_12);
        devices = LedDeviceStandIn.start(app, NINE);
        // Silenced before the activity opens, so this device never answers the connection
        // handshake.
        devices.silence("BLE-RGBCCT-02");
        open();
        // Eight devices are attempted and seven confirm; the ninth, BLE-RGB-09, is never
        // contacted.
        assertTrue(devices.awaitConfirmed(7));
        assertEquals(8, group(1).size());
        assertTrue(device(1, "ADV-RGBW-03").isConfirmConnected());
        assertTrue(count("BLE-RGB-01 time ") == 1 && count("ADV-RGBW-03 time ") == 1);
        assertFalse(device(1, "BLE-RGBCCT-02").isConfirmConnected());
        assertEquals(0, count("BLE-RGB-09"));
        // A device that never confirms is disconnected within ten seconds and gets no time frame.
        assertTrue(runUntil(() -> count("BLE-RGBCCT-02 disconnected") == 1, 10000));
        assertEquals(0, count("BLE-RGBCCT-02 time"));
    }

    @Test
    public void manualConnectDisconnectAndLimit() throws Exception {
        // Auto-connect is saved off before the activity starts, so the scan only lists devices, as
        // the empty group 1 after a further second shows.
        CurrentModeBean.saveAutoConnect(app, false);
        MainActivity activity = start(true, NINE);
        assertTrue(runUntil(() -> group(0).size() == 9, 5000));
        idle(1000);
        assertTrue(group(1).isEmpty());
        tap(activity, 0, "BLE-RGB-01");
        assertTrue(runUntil(() -> CommonControl.getInstance().isConnected(devices.address("BLE-RGB-01")), 5000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, group(1).size());
        // Tapping the row in the connected group disconnects it.
        tap(activity, 1, "BLE-RGB-01");
        assertTrue(runUntil(() -> count("BLE-RGB-01 disconnected") == 1, 5000));
        CurrentModeBean.saveAutoConnect(app, true);
        // Once auto-connect is re-enabled, the other eight fill the slots, but the device the user
        // disconnected is not taken again: it has only its one manual connected frame and is not
        // in the connected state.
        assertTrue(runUntil(() -> CommonControl.getInstance().getConnectedAddressList(1).size() == 8, 10000));
        assertEquals(1, count("BLE-RGB-01 connected"));
        assertTrue(device(0, "BLE-RGB-01").getState() != DEVICE_STATE_CONNECTED);
        // With eight connected, tapping a ninth device opens the limit dialog instead of
        // connecting.
        tap(activity, 0, "BLE-RGB-01");
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_con);
        assertEquals(activity.getString(R.string.string_connected_device_num_max), message.getText().toString());
    }

    @Test
    public void deniedPermissionsAreAskedForAndShowTheBanner() throws Exception {
        MainActivity activity = start(false);
        idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With nothing granted, the first start asks for the whole BLUETOOTH_MODE_12 set under
        // request code 1.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Permissions.BLUETOOTH_MODE_12), Arrays.asList(request.requestedPermissions));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PermissionsBroadcastUtils.ACTION_PERMISSIONS));
        idle(0); // no permissions named: nothing to ask
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // A refusal shows the banner and saves the bulletin flag. The flag is then cleared and SDK
        // 31 is used, so the next start shows no banner until that refusal also arrives.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_ll_toast).getVisibility());
        assertTrue(CurrentModeBean.getBulletin(app));
        CurrentModeBean.saveBulletin(app, false);
        controller.destroy();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 31);
        activity = open();
        idle(100);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(View.GONE, activity.findViewById(R.id.id_ll_toast).getVisibility());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_ll_toast).getVisibility());
        assertTrue(CurrentModeBean.getBulletin(app));
        controller.destroy();
        // The saved flag alone makes a fresh activity show the banner at creation.
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_ll_toast).getVisibility());
        // The banner's open button sends the user to this package's application details settings.
        activity.findViewById(R.id.id_tv_open).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app).grantPermissions(Permissions.BLUETOOTH_MODE_12);
        // After the user grants permissions in settings, a full stop-and-restart round trip is
        // what hides the banner and starts the scan.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.id_ll_toast).getVisibility());
        assertTrue(runUntil(() -> group(0).size() == 3, 10000));
    }

    @Test
    public void bluetoothOffAsksToEnableItAndScansOnceOn() throws Exception {
        shadowOf(app).grantPermissions(Permissions.BLUETOOTH_MODE_12);
        devices = LedDeviceStandIn.start(app);
        // Bluetooth is off before the activity opens, so the activity asks to enable it. 7000 ms
        // covers a whole scan cycle and still lists nothing, while switching Bluetooth on lists
        // the three devices.
        devices.bluetooth(false);
        MainActivity activity = open();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        idle(7000);
        assertTrue(group(0).isEmpty());
        devices.bluetooth(true);
        assertTrue(runUntil(() -> group(0).size() == 3, 5000));
    }

    @Test
    public void closingDisconnectsDevicesAndStopsTheService() throws Exception {
        start(true);
        assertTrue(devices.awaitConfirmed(3));
        controller.destroy();
        controller = null;
        // Destroying the activity disconnects each confirmed device, stops the service with that
        // action and unbinds exactly one connection.
        assertTrue(count("BLE-RGB-01 disconnected") == 1 && count("BLE-RGBCCT-02 disconnected") == 1);
        assertEquals("wl.action.service.BluetoothLEService", shadowOf(app).getNextStoppedService().getAction());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void everyCommandKindIsOneFrameWrittenOrAdvertised() throws Exception {
        start(true);
        assertTrue(devices.awaitConfirmed(3));
        // One BLE device and one ADV device, so each kind of command must reach both delivery
        // paths.
        List<String> to = Arrays.asList(devices.address("BLE-RGB-01"), devices.address("ADV-RGBW-03"));
        BluetoothUtil bt = BluetoothUtil.getInstance();
        bt.sendLightOn(app, to, true, true);
        bt.sendLightOn(app, to.get(1), false, false);
        // Three red sends produce only two red frames per device, as the counts below show, while
        // blue goes out once.
        bt.sendColor(app, to, Color.RED, true);
        bt.sendColor(app, to, Color.RED, false);
        bt.sendColor(app, to, Color.RED, true);
        bt.sendColor(app, to, Color.BLUE, false);
        bt.sendColorTemperature(app, to, 70, 30, true);
        bt.sendSingleColor(app, to, 40, true);
        bt.sendBrightnessChange(app, to, 80, 3, true);
        bt.sendRGBWCCTStatus(app, to, true, false, true, 1, true);
        bt.sendLaser(app, to, 50, true);
        bt.sendLaserMode(app, to, 2, true);
        bt.sendLaserSpeed(app, to, 60, true);
        bt.sendPinSequence(app, to, new int[]{2, 0, 1}, true);
        // The pin sequence is the last command sent, so its arrival at the advertised device means
        // the queue has drained.
        assertTrue(runUntil(() -> count("ADV-RGBW-03 pins") == 1, 10000));
        for (String frame : new String[]{"light 1", "color 0 0 255", "cct 70 30", "single 40", "brightness 80 3",
                "status 1 0 1 1", "laser 50", "laser-mode 2", "laser-speed 60", "pins 2 0 1"}) {
            // The leading space anchors the match after the device name. Each frame shows up once
            // per device, which gives 2.
            assertEquals(frame, 2, count(" " + frame));
        }
        // The single-address call reaches only that device.
        assertEquals(1, count("ADV-RGBW-03 light 0"));
        assertEquals(2, count("BLE-RGB-01 color 255 0 0"));
        assertEquals(2, count("ADV-RGBW-03 color 255 0 0"));
        assertEquals(0, count("bad frame"));
    }
}
