/*
 * Feeds an ExpandableListView straight from the shared group list, so each view call reads the
 * current beans and any change shows after notifyDataSetChanged. Which row buttons appear depends
 * on the group's position: refresh only on group 0, add and rename only on user groups from 2 up,
 * and the light button on every row. Each button calls the listener and redraws the list only when
 * the listener answers true.
 */
package com.calderio.colorful.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calderio.colorful.R;
import com.calderio.colorful.beans.DeviceBean;
import com.calderio.colorful.beans.DeviceGroupBean;
import com.calderio.colorful.data.CommonControl;

import java.util.List;

/**
 * The drawer's device list: one row per group, under it one row per device. Every row carries
 * its indexes in the tags R.id.tag_group_index and R.id.tag_device_index; the row buttons call
 * the OnControlerClickListener.
 */
public class GroupManagerListAdapter extends BaseExpandableListAdapter {
    /**
     * Callbacks receive list positions, not group ids, so they must be read against the list as it
     * stands at the moment of the tap.
     */
    public interface OnControlerClickListener {
        boolean onAddClick(int groupIndex);

        boolean onRenameClick(int groupIndex);

        boolean onRefreshClick(int groupIndex);

        boolean onGroupLightOnClick(int groupPosition);

        boolean onDeviceLightOnClick(int groupIndex, int deviceIndex);
    }

    private final Context context;
    /**
     * Held by reference, so the adapter always shows the live beans rather than a snapshot.
     */
    private final List<DeviceGroupBean> groups;
    /**
     * Indexed by DeviceBean state, so the array needs one entry for each state value, 0 to 5.
     */
    private final String[] stateTexts;
    /**
     * Must be set before any row button is tapped, since the click lambdas call it directly.
     */
    private OnControlerClickListener listener;

    public GroupManagerListAdapter(Context context, List<DeviceGroupBean> groups) {
        this.context = context;
        this.groups = groups;
        stateTexts = context.getResources().getStringArray(R.array.device_states);
    }

    public void setOnControlerClickListener(OnControlerClickListener listener) {
        this.listener = listener;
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
        // Ids are plain positions and hasStableIds is false, so the list does not track rows
        // across data changes.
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
        // A recycled row keeps the previous row's text, colour, visibility and listener, so every
        // one of them is set again on each call.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        DeviceGroupBean group = groups.get(groupPosition);
        // The tags let code that receives only the row view recover the row's positions.
        view.setTag(R.id.tag_group_index, groupPosition);
        TextView name = view.findViewById(R.id.id_tv_group_name);
        name.setText(group.getGroupName());
        name.setTextColor(color(group.isSelected()));
        // Only the nearby group can be rescanned; the add and rename buttons below are shown only
        // for the user's own groups.
        button(view, R.id.id_iv_group_refresh, groupPosition == 0, v -> refresh(listener.onRefreshClick(groupPosition)));
        button(view, R.id.id_iv_group_device_add, groupPosition >= 2, v -> refresh(listener.onAddClick(groupPosition)));
        button(view, R.id.id_iv_group_rename, groupPosition >= 2, v -> refresh(listener.onRenameClick(groupPosition)));
        // The light icon follows the group's on flag.
        button(view, R.id.id_iv_group_light, true, v -> refresh(listener.onGroupLightOnClick(groupPosition)))
                .setImageResource(group.isOn() ? R.drawable.ic_on : R.drawable.ic_off);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        DeviceBean device = getDevice(groupPosition, childPosition);
        view.setTag(R.id.tag_group_index, groupPosition);
        view.setTag(R.id.tag_device_index, childPosition);
        TextView name = view.findViewById(R.id.id_tv_device_name);
        name.setText(device.getDeviceName());
        // Highlighting goes by address, so the selected device shows as highlighted in every group
        // that lists it.
        name.setTextColor(color(device.getAddress().equals(CommonControl.getInstance().getSelectDevice())));
        ((TextView) view.findViewById(R.id.id_tv_device_state)).setText(stateTexts[device.getState()]);
        // Every device row has a light button, whose icon follows that bean's own on flag.
        button(view, R.id.id_iv_device_light, true, v -> refresh(listener.onDeviceLightOnClick(groupPosition, childPosition)))
                .setImageResource(device.isOn() ? R.drawable.ic_on : R.drawable.ic_off);
        return view;
    }

    /** A listener that answers true has changed what the rows show. */
    private void refresh(boolean changed) {
        if (changed) {
            notifyDataSetChanged();
        }
    }

    private int color(boolean selected) {
        return ContextCompat.getColor(context, selected ? R.color.colorTextPressed : R.color.colorText);
    }

    /**
     * Returns the button so that a caller can go on to set its image.
     */
    private static ImageView button(View row, int id, boolean shown, View.OnClickListener onClick) {
        ImageView button = row.findViewById(id);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(onClick);
        return button;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
