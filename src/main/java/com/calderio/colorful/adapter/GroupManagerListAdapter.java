package com.calderio.colorful.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.calderio.colorful.beans.DeviceBean;
import com.calderio.colorful.beans.DeviceGroupBean;

import java.util.List;

// SKELETON: to be written (device groups issue).
public class GroupManagerListAdapter extends BaseExpandableListAdapter {
    public interface OnControlerClickListener {
        boolean onAddClick(int groupIndex);

        boolean onRenameClick(int groupIndex);

        boolean onRefreshClick(int groupIndex);

        boolean onGroupLightOnClick(int groupPosition);

        boolean onDeviceLightOnClick(int groupIndex, int deviceIndex);
    }

    private final List<DeviceGroupBean> groups;

    public GroupManagerListAdapter(Context context, List<DeviceGroupBean> groups) {
        this.groups = groups;
    }

    public void OnControlerClickListener(OnControlerClickListener listener) {
    }

    public DeviceBean getDevice(int groupIndex, int deviceIndex) {
        return groups.get(groupIndex).getDeviceList().get(deviceIndex);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getDeviceList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getDevice(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return new View(parent.getContext());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return new View(parent.getContext());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
