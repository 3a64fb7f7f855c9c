/*
 * Searches device lists and the group list shared through CommonControl, by address or by device
 * name. Every search stops at the first hit except findInGroupBeanList, which gathers all of them.
 */
package com.calderio.colorful.utils;

import com.calderio.colorful.beans.DeviceBean;
import com.calderio.colorful.beans.DeviceGroupBean;
import com.calderio.colorful.data.CommonControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups over device lists.
 */
public class ListUtil {
    /** Index of the device with this address, or -1. */
    public static int containsDeviceBean(List<DeviceBean> list, String address) {
        for (int i = 0; i < list.size(); i++) {
            // Addresses compare exactly, case included; the first match wins, so a duplicate
            // further on is never reported.
            if (list.get(i).getAddress().equals(address)) {
                return i;
            }
        }
        return -1;
    }

    /** Every bean of this address, in whichever groups it stands; null when none. */
    public static List<DeviceBean> findInGroupBeanList(String address) {
        List<DeviceBean> found = new ArrayList<>();
        for (DeviceGroupBean group : CommonControl.getInstance().getDeviceGroupBeanList()) {
            for (DeviceBean device : group.getDeviceList()) {
                if (device.getAddress().equals(address)) {
                    found.add(device);
                }
            }
        }
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return found.isEmpty() ? null : found;
    }

    public static boolean isContainsCCTDevice(List<String> deviceNames) {
        for (String name : deviceNames) {
            if (DeviceBean.hasCCT(name)) {
                return true;
            }
        }
        // An empty name list gives false here, as it does in isContainsWDevice.
        return false;
    }

    public static boolean isContainsWDevice(List<String> deviceNames) {
        for (String name : deviceNames) {
            if (DeviceBean.hasW(name)) {
                return true;
            }
        }
        return false;
    }
}
