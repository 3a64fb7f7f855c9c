/*
 * Tests the expandable group list in MainActivity over the CommonControl singleton: group 0 holds
 * nearby devices, group 1 recent connections, and later groups are user groups that outlast the
 * activity. Scan and connection callbacks are called directly on the activity. row forces a layout
 * pass so the list has views to find, tap and long-press. start runs before each test and also
 * inside tests that recreate the activity.
 */
package com.calderio.colorful.groups;

import static com.calderio.colorful.beans.DeviceBean.*;
import static com.calderio.colorful.standin.LedDeviceStandIn.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.calderio.colorful.R;
import com.calderio.colorful.activity.DevicePickActivity;
import com.calderio.colorful.activity.MainActivity;
import com.calderio.colorful.beans.*;
import com.calderio.colorful.constants.Permissions;
import com.calderio.colorful.data.CommonControl;
import com.calderio.colorful.standin.LedDeviceStandIn;
import com.calderio.colorful.utils.ListUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DeviceGroupsTest {
    private static final String A = "C0:FF:EE:00:00:01", B = "C0:FF:EE:00:00:02", C = "C0:FF:EE:00:00:03";
    private final CommonControl control = CommonControl.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ExpandableListView list;

    @Before
    public void start() {
        // Re-inits the singleton for each activity, so a second start shows what it reloads rather
        // than what is in memory.
        control.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.id_elv_group_list);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    private List<DeviceGroupBean> groups() {
        return control.getDeviceGroupBeanList();
    }

    private List<DeviceBean> devices(int g) {
        return groups().get(g).getDeviceList();
    }

    private void connect(String name, String address) {
        main.onConnectionStateChange(name, address, DEVICE_STATE_CONNECTED);
    }

    private void addToNewGroup(String address) {
        control.addNewGroup("G");
        // The new group goes last, so size-1 is its index.
        control.addNewControlBean(new DeviceBean(address, "BLE-RGB-01", DEVICE_STATE_CONNECTED), groups().size() - 1, false, false);
    }

    private int flat(int g, int d) {
        // A negative d selects the group header rather than a child.
        return list.getFlatListPosition(d < 0 ? ExpandableListView.getPackedPositionForGroup(g)
                : ExpandableListView.getPackedPositionForChild(g, d));
    }

    // group g's row, or its device d's row, after a layout pass
    private View row(int g, int d) {
        shadowOf(Looper.getMainLooper()).idle();
        // Height spec 0 is UNSPECIFIED, and the 5000-pixel layout makes every row a child.
        // Subtracting the first visible position turns the flat position into a child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 800, 5000);
        return list.getChildAt(flat(g, d) - list.getFirstVisiblePosition());
    }

    private String text(int g, int d, int id) {
        return ((TextView) row(g, d).findViewById(id)).getText().toString();
    }

    private void tap(int g, int d) {
        // performItemClick goes through the list's own click handling, which splits group clicks
        // from child clicks.
        list.performItemClick(row(g, d), flat(g, d), 0);
    }

    private boolean longPress(int g, int d) {
        // Calls the long-click listener directly; its return value says whether the row was
        // handled.
        return list.getOnItemLongClickListener().onItemLongClick(list, row(g, d), flat(g, d), 0);
    }

    private void ok(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsNearbyRecentAndSavedGroups() {
        main.onScanResult("BLE-RGB-01", A);
        connect("BLE-RGB-02", B);
        connect("BLE-RGBW-03", C);
        assertEquals("BLE-RGB-01", text(0, 0, R.id.id_tv_device_name));
        // A scanned device shows Connecting…, and the group's refresh button leaves that attempt
        // running.
        assertEquals("Connecting…", text(0, 0, R.id.id_tv_device_state));
        row(0, -1).findViewById(R.id.id_iv_group_refresh).performClick(); // keeps the connection in progress
        assertEquals("Connecting…", text(0, 0, R.id.id_tv_device_state));
        list.expandGroup(1);
        assertEquals("BLE-RGBW-03", text(1, 0, R.id.id_tv_device_name));
        addToNewGroup(B);
        // Recreating the activity empties the nearby and recent groups, but group G and its device
        // come back, shown as not connected.
        controller.destroy();
        start();
        list.expandGroup(2);
        assertTrue(devices(0).isEmpty() && devices(1).isEmpty());
        assertEquals("G", text(2, -1, R.id.id_tv_group_name));
        assertEquals("Not connected", text(2, 0, R.id.id_tv_device_state));
    }

    @Test
    public void plusAddsAGroupAndRenameRenamesIt() {
        main.findViewById(R.id.id_iv_group_add).performClick();
        // OK with no name only shows the empty-data toast and adds no group. The fixed group 1
        // hides its rename button.
        ok(null);
        assertEquals(main.getString(R.string.string_empty_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(1, -1).findViewById(R.id.id_iv_group_rename).getVisibility());
        main.findViewById(R.id.id_iv_group_add).performClick();
        ok("Garden");
        assertEquals(3, groups().size());
        row(2, -1).findViewById(R.id.id_iv_group_rename).performClick();
        ok("Patio");
        assertEquals("Patio", text(2, -1, R.id.id_tv_group_name));
    }

    @Test
    public void longPressDeletesAUserDeviceAndGroup() {
        addToNewGroup(A);
        // Group 2 is selected first so that deleting it moves the selection to group 1.
        tap(2, -1);
        list.expandGroup(2);
        assertTrue(longPress(2, 0));
        ok(null);
        assertTrue(devices(2).isEmpty());
        assertTrue(longPress(2, -1));
        ok(null);
        assertEquals(2, groups().size());
        assertTrue(groups().get(1).isSelected());
    }

    @Test
    public void nearbyAndRecentGroupsCannotBeDeleted() {
        main.onScanResult("BLE-RGB-01", A);
        connect("BLE-RGB-01", A);
        list.expandGroup(1);
        Dialog before = ShadowDialog.getLatestDialog();
        // Long presses on the two fixed groups and their devices are refused and open no dialog,
        // and deleteDeviceGroup ignores indexes 0 and 1.
        assertFalse(longPress(0, -1) || longPress(0, 0) || longPress(1, -1) || longPress(1, 0));
        assertSame(before, ShadowDialog.getLatestDialog());
        control.deleteDeviceGroup(0);
        control.deleteDeviceGroup(1);
        assertEquals(2, groups().size());
    }

    @Test
    public void addButtonPicksADeviceIntoTheGroup() {
        main.onScanResult("BLE-RGB-01", A);
        connect("BLE-RGB-02", B);
        control.addNewGroup("G");
        row(2, -1).findViewById(R.id.id_iv_group_device_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The add button opens DevicePickActivity for result code 100. Its nearby list shows the
        // scanned device, and its recent row 0 is B, the only connected device.
        assertEquals(100, request.requestCode);
        Activity pick = Robolectric.buildActivity(DevicePickActivity.class, request.intent).setup().get();
        assertEquals("BLE-RGB-01", ((ListView) pick.findViewById(R.id.id_lv_nearby_devices)).getItemAtPosition(0));
        ((ListView) pick.findViewById(R.id.id_lv_recent_devices)).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertTrue(pick.isFinishing());
        // Passing the picker's result back to the main activity is what adds B to group 2.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        list.expandGroup(2);
        assertEquals("BLE-RGB-02", text(2, 0, R.id.id_tv_device_name));
    }

    @Test
    public void tappedGroupGetsTheCommandsAndTappedDeviceIsSelected() {
        // The list lock keeps MainActivity's 500 ms timer from ageing the connections.
        synchronized (groups()) {
            connect("BLE-RGB-01", A);
            connect("BLE-RGB-02", B);
            addToNewGroup(B);
            // With no group tapped, commands go to every connected device, newest first; tapping
            // group 2 narrows them to its members.
            assertEquals(Arrays.asList(B, A), control.getSelectConnectedAddressList());
            tap(2, -1);
            assertEquals(Arrays.asList(B), control.getSelectConnectedAddressList());
            int pressed = main.getColor(R.color.colorTextPressed);
            assertEquals(pressed, ((TextView) row(2, -1).findViewById(R.id.id_tv_group_name)).getCurrentTextColor());
            assertNotEquals(pressed, ((TextView) row(1, -1).findViewById(R.id.id_tv_group_name)).getCurrentTextColor());
            list.expandGroup(1);
            // The recent group lists the newest first, so row 1 is A.
            tap(1, 1);
            assertEquals(A, control.getSelectDevice());
        }
    }

    // G holds A and B of the three connected devices: its light reaches them, not C
    @Test
    public void lightButtonsSwitchTheDeviceAndTheGroupsConnectedDevices() throws Exception {
        // The activity from setup is destroyed and rebuilt after the permission grant and the
        // devices, so that it connects to them.
        controller.destroy();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Permissions.BLUETOOTH_MODE_12);
        LedDeviceStandIn leds = LedDeviceStandIn.start(app);
        start();
        assertTrue(leds.awaitConfirmed(3));
        addToNewGroup(A);
        control.addNewControlBean(new DeviceBean(B, "BLE-RGBCCT-02", DEVICE_STATE_CONNECTED), 2, false, false);
        list.expandGroup(2);
        int n = leds.frames().size();
        row(2, 0).findViewById(R.id.id_iv_device_light).performClick();
        row(2, -1).findViewById(R.id.id_iv_group_light).performClick();
        // Device A's button turns A off and group G's button turns its connected A and B off,
        // which gives A two off frames, B one and C none.
        assertFalse(devices(2).get(0).isOn() || groups().get(2).isOn());
        // The condition is never true, so this only waits 500 ms for the frames to arrive.
        runUntil(() -> false, 500);
        assertEquals(Arrays.asList("BLE-RGB-01 light 0", "BLE-RGB-01 light 0", "BLE-RGBCCT-02 light 0"),
                leds.frames().stream().skip(n).filter(f -> f.contains(" light")).collect(Collectors.toList()));
    }

    @Test
    public void advertisedNameGivesTypeAndChannels() {
        synchronized (groups()) {
            connect("BLE-RGB-01", A);
            // A bare name with no prefix counts as neither a CCT nor a W device, while
            // ADV-RGBCCT-02 counts as CCT and BLE-RGBW-03 as W.
            connect("RGBWCCT", "C0:FF:EE:00:00:09");
            List<String> names = control.getConnectedDeviceNameList();
            assertFalse(ListUtil.isContainsCCTDevice(names) || ListUtil.isContainsWDevice(names));
            connect("ADV-RGBCCT-02", B);
            names = control.getConnectedDeviceNameList();
            assertTrue(ListUtil.isContainsCCTDevice(names) && !ListUtil.isContainsWDevice(names));
            connect("BLE-RGBW-03", C);
            assertTrue(ListUtil.isContainsWDevice(control.getConnectedDeviceNameList()));
            // Newest first, the recent group reads C, B, the bare name, A. B's ADV prefix makes it
            // an advertised device, while A is a common one.
            assertEquals(DEVICE_TYPE_ADVERTISE, devices(1).get(1).getDeviceType());
            assertEquals(DEVICE_TYPE_COMMON, devices(1).get(3).getDeviceType());
        }
    }

    @Test
    public void recentKeepsTheTwentyNewest() {
        for (int i = 0; i < 22; i++) {
            // 22 connections leave 20 entries: the newest, BLE-RGB-21, on top and BLE-RGB-2 last,
            // with BLE-RGB-0 and BLE-RGB-1 dropped.
            connect("BLE-RGB-" + i, "C0:FF:EE:00:01:" + (10 + i));
        }
        assertEquals(20, devices(1).size());
        assertEquals("BLE-RGB-21", devices(1).get(0).getDeviceName());
        assertEquals("BLE-RGB-2", devices(1).get(19).getDeviceName());
    }

    @Test
    public void stateReachesEveryGroupAndOnlyALostDeviceComesBackOnTop() {
        synchronized (groups()) {
            connect("BLE-RGB-01", A);
            connect("BLE-RGB-02", B);
            addToNewGroup(A);
            addToNewGroup(A);
            // Reconnecting a device that is already connected does not move it; A stays below B.
            connect("BLE-RGB-01", A);
            assertEquals(A, devices(1).get(1).getAddress());
            // The disconnect reaches A's copies in both user groups.
            main.onConnectionStateChange("BLE-RGB-01", A, DEVICE_STATE_DISCONNECTED);
            assertFalse(control.isConnected(A));
            assertEquals(DEVICE_STATE_DISCONNECTED, devices(2).get(0).getState());
            assertEquals(DEVICE_STATE_DISCONNECTED, devices(3).get(0).getState());
            connect("BLE-RGB-01", A);
            // After being lost, A comes back on top of the recent group and connected in the user
            // groups too.
            assertEquals(Arrays.asList(A, B), control.getConnectedAddressList(1));
            assertEquals(DEVICE_STATE_CONNECTED, devices(3).get(0).getState());
            // An address that was never seen is in no group.
            assertNull(ListUtil.findInGroupBeanList(C));
        }
    }
}
