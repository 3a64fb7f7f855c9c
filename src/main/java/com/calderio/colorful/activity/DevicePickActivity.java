/*
 * Shows the current contents of groups 0 and 1 as two lists of names. A tap adds a copy of that
 * device to the target group and closes the screen with RESULT_OK.
 */
package com.calderio.colorful.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calderio.colorful.beans.DeviceBean;
import com.calderio.colorful.data.CommonControl;
import com.calderio.colorful.databinding.ActivityNewgroupBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the nearby and the recent devices; the tapped one joins the group given by the extra
 * wl.extra.group.index.
 */
public class DevicePickActivity extends BaseActivity {
    private int groupIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityNewgroupBinding binding = ActivityNewgroupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The caller must supply the extra, because addNewControlBean uses the value as a position
        // in the group list.
        groupIndex = getIntent().getIntExtra("wl.extra.group.index", -1);
        showDevices(binding.idLvNearbyDevices, 0);
        showDevices(binding.idLvRecentDevices, 1);
    }

    private void showDevices(ListView listView, int fromGroup) {
        List<DeviceBean> devices;
        List<String> names = new ArrayList<>();
        // Copies the list under the same lock that CommonControl takes, so tap positions keep
        // matching the names shown even if the group changes later.
        synchronized (CommonControl.getInstance().getDeviceGroupBeanList()) {
            devices = new ArrayList<>(CommonControl.getInstance().getDeviceGroupBeanList().get(fromGroup).getDeviceList());
        }
        for (DeviceBean device : devices) {
            names.add(device.getDeviceName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DeviceBean device = devices.get(position);
            // Creates a new bean rather than reusing the tapped one, because each group keeps its
            // own bean per address. With replace false, an address the group already holds is not
            // added twice.
            CommonControl.getInstance().addNewControlBean(new DeviceBean(device.getAddress(), device.getDeviceName(), device.getState()), groupIndex, false, false);
            setResult(RESULT_OK);
            finish();
        });
    }
}
