/*
 * A plain holder whose device list is created once and handed out live, so callers edit it in
 * place.
 */
package com.calderio.colorful.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of devices. Group 0 holds the scan results, group 1 the recent connections, the
 * others are the user's own groups.
 */
public class DeviceGroupBean {
    /**
     * A stable key: CommonControl deletes groups by id, because positions shift when groups are
     * removed.
     */
    private final long id;
    private String groupName;
    private final List<DeviceBean> deviceList = new ArrayList<>();
    /**
     * CommonControl.setSelectGroup sets this flag on one group and clears it on all the others.
     */
    private boolean selected;
    /**
     * A new group starts in the on state.
     */
    private boolean on = true;

    public DeviceGroupBean(long id, String groupName) {
        this.id = id;
        this.groupName = groupName;
    }

    public long getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
