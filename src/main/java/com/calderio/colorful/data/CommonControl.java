/*
 * A process-wide singleton over one list of DeviceGroupBean, which init fills with the two fixed
 * groups and the saved user groups. Methods that add or remove entries lock the list itself. Those
 * that change user groups then save groups 2 and up as JSON in SharedPreferences, keeping only
 * each device's address and name. Selection is kept in two ways: a selected flag on one group,
 * which decides where colour commands go, and the address of one selected device.
 */
package com.calderio.colorful.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.calderio.colorful.R;
import com.calderio.colorful.beans.DeviceBean;
import com.calderio.colorful.beans.DeviceGroupBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Owns the device groups: 0 = nearby devices (scan results), 1 = recent connections, 2.. = the
 * user's groups, which are saved and come back at the next start. Changes lock the group list:
 * MainActivity's connection timer reads it on another thread.
 */
public class CommonControl {
    /**
     * Created eagerly; init must run before any method that saves, since preferences is set only
     * there.
     */
    private static final CommonControl instance = new CommonControl();
    private static final String PREFERENCES = "device_groups";
    private static final String KEY_GROUPS = "groups";

    /**
     * Also serves as the lock object for every synchronized block here and in DevicePickActivity;
     * the getter hands out this same list.
     */
    private final List<DeviceGroupBean> deviceGroupBeanList = new ArrayList<>();
    private SharedPreferences preferences;
    private String selectDevice;

    /** The stored form of a user group. */
    private static class StoredGroup {
        /**
         * Gson fills these fields by name, so renaming them would stop earlier saved data from
         * loading; each entry in devices is {address, name}.
         */
        long id;
        String name;
        List<String[]> devices = new ArrayList<>();
    }

    public static CommonControl getInstance() {
        return instance;
    }

    /** Builds the two fixed groups and loads the user's groups. */
    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        synchronized (deviceGroupBeanList) {
            // Clearing first keeps a repeated init from duplicating groups.
            deviceGroupBeanList.clear();
            deviceGroupBeanList.add(new DeviceGroupBean(0, context.getString(R.string.string_nearby_devices)));
            deviceGroupBeanList.add(new DeviceGroupBean(1, context.getString(R.string.string_recent_devices)));
            // On first start, "[]" yields an empty list; the TypeToken carries the generic element
            // type that Gson needs.
            List<StoredGroup> stored = new Gson().fromJson(preferences.getString(KEY_GROUPS, "[]"),
                    new TypeToken<List<StoredGroup>>() { }.getType());
            for (StoredGroup group : stored) {
                DeviceGroupBean bean = new DeviceGroupBean(group.id, group.name);
                for (String[] device : group.devices) {
                    // States are not stored, so every loaded device starts idle.
                    bean.getDeviceList().add(new DeviceBean(device[0], device[1], DeviceBean.DEVICE_STATE_IDLE));
                }
                deviceGroupBeanList.add(bean);
            }
            // After every start, the recent group is the selected one.
            setSelectGroup(1);
        }
    }

    /**
     * Skips groups 0 and 1 and writes no state, on flag or selection; apply writes the file in the
     * background.
     */
    private void save() {
        List<StoredGroup> stored = new ArrayList<>();
        for (int i = 2; i < deviceGroupBeanList.size(); i++) {
            DeviceGroupBean group = deviceGroupBeanList.get(i);
            StoredGroup item = new StoredGroup();
            item.id = group.getId();
            item.name = group.getGroupName();
            for (DeviceBean device : group.getDeviceList()) {
                item.devices.add(new String[]{device.getAddress(), device.getDeviceName()});
            }
            stored.add(item);
        }
        preferences.edit().putString(KEY_GROUPS, new Gson().toJson(stored)).apply();
    }

    public List<DeviceGroupBean> getDeviceGroupBeanList() {
        return deviceGroupBeanList;
    }

    public void addNewGroup(String name) {
        synchronized (deviceGroupBeanList) {
            // Starting at 1 means the first user group gets id 2. With ids 0, 1 and 5 present, the
            // new group gets 6, so the new id is above every current one.
            long id = 1;
            for (DeviceGroupBean group : deviceGroupBeanList) {
                id = Math.max(id, group.getId());
            }
            deviceGroupBeanList.add(new DeviceGroupBean(id + 1, name));
            save();
        }
    }

    public void renameGroup(int groupIndex, String name) {
        // groupIndex is a list position, not an id.
        deviceGroupBeanList.get(groupIndex).setGroupName(name);
        save();
    }

    /** Deletes a user's group; groups 0 and 1 stay. */
    public void deleteDeviceGroup(long id) {
        synchronized (deviceGroupBeanList) {
            // Starting at 2 keeps the fixed groups out of reach even if an id matches.
            for (int i = 2; i < deviceGroupBeanList.size(); i++) {
                if (deviceGroupBeanList.get(i).getId() == id) {
                    // Removing the selected group moves the selection to the recent group, so one
                    // group stays selected.
                    boolean wasSelected = deviceGroupBeanList.remove(i).isSelected();
                    if (wasSelected) {
                        setSelectGroup(1);
                    }
                    save();
                    return;
                }
            }
        }
    }

    public void deleteDevice(int groupIndex, int deviceIndex) {
        synchronized (deviceGroupBeanList) {
            List<DeviceBean> list = deviceGroupBeanList.get(groupIndex).getDeviceList();
            // An index out of range changes nothing and saves nothing.
            if (deviceIndex >= 0 && deviceIndex < list.size()) {
                list.remove(deviceIndex);
                // Only user groups are saved; groups 0 and 1 live only in memory.
                if (groupIndex >= 2) {
                    save();
                }
            }
        }
    }

    /**
     * Adds a device to a group: at the top when addFirst, else at the end. With replace, an entry
     * of the same address that the group already holds goes; without it, such a device is not
     * added again.
     */
    public void addNewControlBean(DeviceBean device, int groupIndex, boolean addFirst, boolean replace) {
        synchronized (deviceGroupBeanList) {
            List<DeviceBean> list = deviceGroupBeanList.get(groupIndex).getDeviceList();
            // For example, take a group [A, B, A] given a new A with replace. The i-- after each
            // removal rechecks the same position, so both A entries go before the new one is
            // added. Without replace, the method returns at the first A and saves nothing.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAddress().equals(device.getAddress())) {
                    if (!replace) {
                        return;
                    }
                    list.remove(i--);
                }
            }
            list.add(addFirst ? 0 : list.size(), device);
            if (groupIndex >= 2) {
                save();
            }
        }
    }

    public void setSelectGroup(int groupIndex) {
        // For an index in range, exactly one group ends up selected; an index out of range clears
        // them all.
        for (int i = 0; i < deviceGroupBeanList.size(); i++) {
            deviceGroupBeanList.get(i).setSelected(i == groupIndex);
        }
    }

    public void setSelectDevice(String address) {
        selectDevice = address;
    }

    public String getSelectDevice() {
        return selectDevice;
    }

    /** Whether the recent group holds the address as a live connection. */
    public boolean isConnected(String address) {
        // Only group 1 is searched, and READ_PENDING counts as connected here.
        for (DeviceBean device : deviceGroupBeanList.get(1).getDeviceList()) {
            if (device.getAddress().equals(address) && (device.getState() == DeviceBean.DEVICE_STATE_CONNECTED
                    || device.getState() == DeviceBean.DEVICE_STATE_READ_PENDING)) {
                return true;
            }
        }
        return false;
    }

    public List<String> getConnectedAddressList(int groupIndex) {
        List<String> list = new ArrayList<>();
        for (DeviceBean device : deviceGroupBeanList.get(groupIndex).getDeviceList()) {
            // Only DEVICE_STATE_CONNECTED counts here, not READ_PENDING; contains keeps each
            // address once within the group.
            if (device.getState() == DeviceBean.DEVICE_STATE_CONNECTED && !list.contains(device.getAddress())) {
                list.add(device.getAddress());
            }
        }
        return list;
    }

    /** Connected devices of the selected group: where the colour commands go. */
    public List<String> getSelectConnectedAddressList() {
        // The first selected group wins; with none selected, the result is an empty list.
        for (int i = 0; i < deviceGroupBeanList.size(); i++) {
            if (deviceGroupBeanList.get(i).isSelected()) {
                return getConnectedAddressList(i);
            }
        }
        return new ArrayList<>();
    }

    /** Names of all connected devices, each address once. */
    public List<String> getConnectedDeviceNameList() {
        // add returns false for an address already seen, so each device's name comes from the
        // first group, in list order, that holds it.
        Set<String> addresses = new LinkedHashSet<>();
        List<String> names = new ArrayList<>();
        for (DeviceGroupBean group : deviceGroupBeanList) {
            for (DeviceBean device : group.getDeviceList()) {
                if (device.getState() == DeviceBean.DEVICE_STATE_CONNECTED && addresses.add(device.getAddress())) {
                    names.add(device.getDeviceName());
                }
            }
        }
        return names;
    }

    /** Advertise-type devices in use (connecting or connected) in the nearby and recent groups. */
    public int getBroadcastDeviceCount() {
        Set<String> addresses = new LinkedHashSet<>();
        // Only groups 0 and 1 are counted; a device in both counts once, since the set keeps
        // distinct addresses.
        for (int i = 0; i < 2; i++) {
            for (DeviceBean device : deviceGroupBeanList.get(i).getDeviceList()) {
                int state = device.getState();
                if (device.getDeviceType() == DeviceBean.DEVICE_TYPE_ADVERTISE && (state == DeviceBean.DEVICE_STATE_CONNECTING
                        || state == DeviceBean.DEVICE_STATE_CONNECTED || state == DeviceBean.DEVICE_STATE_READ_PENDING)) {
                    addresses.add(device.getAddress());
                }
            }
        }
        return addresses.size();
    }
}
