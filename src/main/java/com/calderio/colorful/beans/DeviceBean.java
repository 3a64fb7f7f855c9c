/*
 * Holds a device's fixed identity (address, name, and the type derived from the name at
 * construction) alongside mutable fields that other code updates as connections progress. The
 * static helpers parse names by splitting on '-' and need exactly three parts.
 */
package com.calderio.colorful.beans;

/**
 * One LED device as the lists show it. The same address may stand in several groups, each with
 * its own bean; MainActivity keeps their states in step.
 * <p>
 * The advertised name tells what the device is: {@code <link>-<channels>-<id>}, where link is
 * "BLE" for a device that takes GATT connections or "ADV" for one that only listens to
 * advertisements, and channels names its LEDs: "RGB", plus "W" for a single-colour (white)
 * channel and "CCT" for warm and cool channels, e.g. "BLE-RGBCCT-01" or "ADV-RGBW-02". A name
 * that does not follow the rule is a common RGB device.
 */
public class DeviceBean {
    /**
     * The state values run from 0 to 5 and double as indexes into the device_states string array
     * that the drawer list shows.
     */
    public static final int DEVICE_STATE_IDLE = 0;
    public static final int DEVICE_STATE_CONNECTING = 1;
    public static final int DEVICE_STATE_CONNECTED = 2;
    public static final int DEVICE_STATE_DISCONNECTING = 3;
    public static final int DEVICE_STATE_DISCONNECTED = 4;
    public static final int DEVICE_STATE_READ_PENDING = 5;

    public static final int DEVICE_TYPE_COMMON = 0;
    public static final int DEVICE_TYPE_ADVERTISE = 1;

    private final String address;
    private final String deviceName;
    private final int deviceType;
    private int state;
    private int time;
    private int tryConnectTimes;
    private boolean confirmConnected;
    /**
     * A new bean starts in the on state.
     */
    private boolean on = true;

    public DeviceBean(String address, String deviceName, int state) {
        this.address = address;
        this.deviceName = deviceName;
        this.state = state;
        // Computed once; the name is final, so the type never changes.
        this.deviceType = typeOf(deviceName);
    }

    private static String[] nameParts(String name) {
        // A null name yields no parts, so every helper falls back to false or DEVICE_TYPE_COMMON.
        return name == null ? new String[0] : name.split("-");
    }

    /** DEVICE_TYPE_ADVERTISE for an "ADV-" name, else DEVICE_TYPE_COMMON. */
    public static int typeOf(String name) {
        // split drops trailing empty strings, so "ADV-RGB-" gives two parts and counts as common.
        String[] parts = nameParts(name);
        // For example, "ADV-RGBW-02" splits into three parts starting with "ADV", giving
        // DEVICE_TYPE_ADVERTISE; "ADV-RGBW" has only two parts and is common.
        return parts.length == 3 && parts[0].equals("ADV") ? DEVICE_TYPE_ADVERTISE : DEVICE_TYPE_COMMON;
    }

    /** Whether the named device has warm and cool (colour temperature) channels. */
    public static boolean hasCCT(String name) {
        String[] parts = nameParts(name);
        // For example, "BLE-RGBCCT-01" gives true; "CCT" may appear anywhere after the leading
        // "RGB".
        return parts.length == 3 && parts[1].startsWith("RGB") && parts[1].contains("CCT");
    }

    /** Whether the named device has a single-colour (W) channel. */
    public static boolean hasW(String name) {
        String[] parts = nameParts(name);
        // The W must follow "RGB" directly: "RGBW" and "RGBWCCT" give true, while "RGBCCT" gives
        // false.
        return parts.length == 3 && parts[1].startsWith("RGB") && parts[1].substring(3).startsWith("W");
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTryConnectTimes() {
        return tryConnectTimes;
    }

    public void setTryConnectTimes(int tryConnectTimes) {
        this.tryConnectTimes = tryConnectTimes;
    }

    public boolean isConfirmConnected() {
        return confirmConnected;
    }

    public void setConfirmConnected(boolean confirmConnected) {
        this.confirmConnected = confirmConnected;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
