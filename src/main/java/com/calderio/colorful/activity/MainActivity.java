/*
 * Main screen of a Bluetooth light controller: it hosts six control tabs as fragments and two
 * drawers, one with the device group list and one with settings. It also drives scanning,
 * connecting and connection checks for the listed devices. Device lists come from CommonControl:
 * group 0's list serves as the scan list and group 1's as the recent list. Reads and writes of
 * both are guarded by the group list's monitor, because BluetoothUtil callbacks, a 500 ms watchdog
 * on a background executor and UI clicks all touch them. Callbacks move DeviceBean states and
 * connectList forward, while the main-thread handler repaints through message 104 and runs a
 * repeating scan and stop loop through message 102.
 */
package com.calderio.colorful.activity;

import static com.calderio.colorful.beans.DeviceBean.DEVICE_STATE_CONNECTED;
import static com.calderio.colorful.beans.DeviceBean.DEVICE_STATE_CONNECTING;
import static com.calderio.colorful.beans.DeviceBean.DEVICE_STATE_DISCONNECTED;
import static com.calderio.colorful.beans.DeviceBean.DEVICE_STATE_DISCONNECTING;
import static com.calderio.colorful.beans.DeviceBean.DEVICE_STATE_IDLE;
import static com.calderio.colorful.beans.DeviceBean.DEVICE_STATE_READ_PENDING;
import static com.calderio.colorful.beans.DeviceBean.DEVICE_TYPE_ADVERTISE;
import static com.calderio.colorful.beans.DeviceBean.DEVICE_TYPE_COMMON;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calderio.colorful.R;
import com.calderio.colorful.adapter.GroupManagerListAdapter;
import com.calderio.colorful.beans.CurrentModeBean;
import com.calderio.colorful.beans.DeviceBean;
import com.calderio.colorful.beans.DeviceGroupBean;
import com.calderio.colorful.callback.BluetoothCallback;
import com.calderio.colorful.callback.BluetoothConnectionPendingCallback;
import com.calderio.colorful.constants.Permissions;
import com.calderio.colorful.data.CommonControl;
import com.calderio.colorful.fragment.ColorChangeFragment;
import com.calderio.colorful.fragment.ModeFragment;
import com.calderio.colorful.fragment.MoreFragment;
import com.calderio.colorful.fragment.MusicFragment;
import com.calderio.colorful.fragment.OnlineMusicFragment;
import com.calderio.colorful.fragment.StreamingFragment;
import com.calderio.colorful.fragment.TimingFragment;
import com.calderio.colorful.permission.PermissionReq;
import com.calderio.colorful.permission.PermissionResult;
import com.calderio.colorful.utils.BluetoothUtil;
import com.calderio.colorful.utils.CircleProgressDialogUtil;
import com.calderio.colorful.utils.LanguageUtil;
import com.calderio.colorful.utils.ListUtil;
import com.calderio.colorful.utils.LocationUtil;
import com.calderio.colorful.utils.PermissionsBroadcastUtils;
import com.calderio.colorful.utils.ToastUtil;
import com.calderio.colorful.utils.YyyUtil;
import com.calderio.colorful.views.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Acts as its own listener for clicks, Bluetooth service callbacks, list child, group and long
 * clicks, switch toggles and adapter controls, so most entry points into the device logic are
 * methods of this class.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, BluetoothCallback, BluetoothConnectionPendingCallback, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, SwitchButton.OnSwitchListener, GroupManagerListAdapter.OnControlerClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "MainActivity";

    //智能连接
    private static final int CHECK_TIME_INTERVAL = 500;
    /**
     * Timeouts in ms, compared against a DeviceBean's time counter, which the watchdog advances by
     * CHECK_TIME_INTERVAL (500) per tick. A pending state read ends after 5000 ms (10 ticks), a
     * connection-state read starts after 1000 ms (2 ticks), and a connecting or disconnecting wait
     * ends after 8000 ms (16 ticks).
     */
    private static final int READ_CONNECTION_STATE_TIMEOUT_INTERVAL = 5000;
    private static final int READ_CONNECTION_STATE_TIMEOUT_FORCE_CLOSE_INTERVAL = 10000;
    private static final int CONNECTED_TIMEOUT_INTERVAL = 1000;
    private static final int RECONNECTING_WAIT_INTERVAL = 8000;
    /**
     * connect() skips a device whose try counter has reached 4; onDataRead and a tap on the device
     * reset the counter to 0.
     */
    private static final int RCONNECT_TIMES_COUNT_LIMIT = 4;
    /**
     * Upper bound for advertise-type devices: connect() stops marking them connecting once 8 are
     * counted, and getBroadcastDeviceList stops filling at 8 addresses.
     */
    private static final int BROADCAST_CONNECTION_DEVICE_LIMIT = 8;

    /**
     * Shared group list from CommonControl, and also the lock object for every synchronized access
     * to scanList and recentList, which are the device lists of its groups 0 and 1.
     */
    private List<DeviceGroupBean> deviceGroupBeanList;
    private List<DeviceBean> scanList;
    private List<DeviceBean> recentList;
    /**
     * Addresses the user disconnected by tapping. connect() won't retry them until they are tapped
     * again, auto-connect is switched on, or a scan restart clears the set.
     */
    private final Set<String> manualDisconnectSet = new HashSet<>();
    /**
     * Addresses counted against CONNECTED_MAX_DEVICES_LIMIT. updateConnectList keeps an address
     * here, without duplicates, while its state is connected, connecting or read-pending.
     */
    private List<String> connectList = new ArrayList<>();
    /**
     * Request code for the location settings screen opened by checkHasLocation; its result
     * triggers a fresh permission check broadcast.
     */
    private static final int LOCATION_REQUEST_CODE = 0X0A;

    /**
     * The scan loop driven by message 102 scans for 4000 ms and then pauses for 2500 ms, so one
     * full cycle takes 6.5 s.
     */
    private static final int SCAN_START_INTERVAL = 4 * 1000;
    private static final int SCAN_STOP_INTERVAL = 2500;
    /**
     * Cap on connectList size, checked by onScanResult and onChildClick. At 8, auto-connect stops
     * trying new devices and a tap on an idle device shows showMaxDialog.
     */
    private static final int CONNECTED_MAX_DEVICES_LIMIT = 8;
    /**
     * onConnectionStateChange trims recentList back to this many entries after adding a newly
     * connected device.
     */
    private static final int RECENT_CONNECTED_DEVICES_LIMIT = 20;
    private GroupManagerListAdapter groupManagerListAdapter;
    private AppCompatTextView tvColorChange;
    private AppCompatTextView tvMusic;
    private AppCompatTextView tvMode;
    private AppCompatTextView tvStreaming;
    private AppCompatTextView tvTiming;
    private LinearLayout llGuide, llColorChange, llMusic, llMode, llStreaming, llTiming, llAbout, llPinSequence, llPeeling, llFeedback;
    private DrawerLayout dlMain;
    private ImageView ivGroupAdd;
    private ImageView ivColorChange;
    private ImageView ivMusic;
    private ImageView ivMode;
    private ImageView ivStreaming;
    private ImageView ivTiming;
    private ImageView ivLightManage;
    private ImageView ivCurrentMode;
    private ImageView ivSetting;
    private ImageView ivLightManageN;
    private ImageView ivSettingN;
    private Fragment fmColorChange;
    private Fragment fmMusic;
    private Fragment fmMode;
    private Fragment fmStreaming;
    private Fragment fmTiming;
    private ExpandableListView elvGroupList;
    private SwitchButton sbYyy;
    private SwitchButton sbAutoConnect;
    private SlideBarButtonListener slideBarButtonListener;
    /**
     * Scratch buffers for getLocationInWindow, reused by every onDrawerSlide call instead of
     * allocating per frame.
     */
    private final int[] normalLocation = new int[2];
    private final int[] currentLocation = new int[2];
    /**
     * Runs the 500 ms watchdog started in initEvent on its own thread; shut down in onDestroy.
     */
    private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Time of the last accepted click in ms. Every accepted click updates it, but only tab clicks
     * are dropped when they arrive within FRAGMENT_SWITCH_INTERVAL of it.
     */
    private long lastClickTime;
    /**
     * Minimum gap in ms between accepted tab switches.
     */
    private static final int FRAGMENT_SWITCH_INTERVAL = 200;


    /**
     * Tab layout ids. onClick sorts this array in place before each binary search, because
     * resource ids carry no fixed order.
     */
    private static final int[] fragmentList = {
            R.id.id_ll_color_change,
            R.id.id_ll_music,
            R.id.id_ll_l_music,
            R.id.id_ll_mode,
            R.id.id_ll_streaming,
            R.id.id_ll_timing
    };

    /**
     * Connection-progress dialog. onConnectionPending creates it, and message 104 hides and drops
     * it once getPendingDeviceCount is 0; while non-null it blocks a second dialog.
     */
    private CircleProgressDialogUtil util;
    private LinearLayout llCon;
    /**
     * Index of the shown tab: 0 colour change, 1 mode, 2 music, 3 streaming, 4 timing, 5 online
     * music. Starting at 5 means switchToMode in onCreate never treats a saved mode of 0 to 4 as
     * already shown.
     */
    private int currentMode = 5;
    private LinearLayout llLeftMenu;
    private LinearLayout llRightMenu;
    /**
     * Addresses the user tapped while they were idle or disconnected. manualConnect tries each one
     * on its next scan result and then removes it.
     */
    private final Set<String> manualSets = new HashSet<>();
    private Fragment fmLMusic;
    private ImageView ivLMusic;
    private TextView tvLMusic;
    private LinearLayout llLMusic;
    /**
     * Set when the permission banner llToast is shown, so onRestart knows to recheck permissions
     * and hide the banner once nothing is denied.
     */
    private boolean isSetManualOpenPermission = false;
    /**
     * Permission set chosen by API level: the Android 12 set from API 31 on, the older set below.
     * It is used for denial checks and in result broadcasts.
     */
    private final String[] permissions = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? Permissions.BLUETOOTH_MODE : Permissions.BLUETOOTH_MODE_12;
    /**
     * Banner asking the user to grant permissions by hand; its id_tv_open text opens the app's
     * details page in system settings.
     */
    private LinearLayout llToast;
    /**
     * Holds the skin picker so its cancel button can dismiss it.
     */
    private AlertDialog dialog;
    // 需要隐藏布局的包集合
    private final Set<String> goneChannels = new HashSet<>(Arrays.asList(
            "duoCoStrip",
            "nowyey",
            "astronautLamp",
            "eHomeLight",
            "ledodm",
            "winunite"
    ));

    /**
     * Main-looper handler: message 100 starts a permission request, 102 runs the scan loop, and
     * 104 repaints the list. The watchdog thread and Bluetooth callbacks post here so that adapter
     * refreshes happen on the main thread.
     */
    @SuppressLint("NewApi")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    Bundle bundle = msg.getData();
                    // The permissions to request come from the message bundle; a missing or empty
                    // array is ignored.
                    String[] permissions = bundle.getStringArray(PermissionsBroadcastUtils.EXTRA_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Log.i("巧克力", "handleMessage: " + Arrays.toString(permissions));
                    }
                    if (permissions != null && permissions.length > 0) {
                        showPermission(permissions);

                    }
                    break;
                }
                // Scan loop. removeMessages keeps a single pending 102, so a restart from
                // onBluetoothEnabled or onRefreshClick never runs two loops. arg1 = 1 means a scan
                // is running: stop it and return in 2500 ms with arg1 = 0. arg1 = 0 starts a scan,
                // clearing stale entries only when arg2 != 0, and schedules the stop 4000 ms
                // later. Follow-up messages always carry arg2 = 0, so clearing happens once per
                // restart.
                case 102: {
                    handler.removeMessages(102);
                    Message message = Message.obtain();
                    message.what = 102;
                    if (msg.arg1 == 1) {
                        BluetoothUtil.getInstance().stopScanLEDevice(MainActivity.this);
                        message.arg1 = 0;
                        message.arg2 = 0;
                        handler.sendMessageDelayed(message, SCAN_STOP_INTERVAL);
                    } else {
                        boolean canClearRecentList = msg.arg2 != 0;
                        if (canClearRecentList) {
                            clearDataForRefresh();
                        }
                        BluetoothUtil.getInstance().scanLEDevice(MainActivity.this, canClearRecentList);
                        message.arg1 = 1;
                        message.arg2 = 0;
                        handler.sendMessageDelayed(message, SCAN_START_INTERVAL);
                    }
                    break;
                }
                // Repaint: repeated requests collapse into one, the adapter refreshes under the
                // list lock, and the progress dialog closes when no scan-list device is
                // connecting, disconnecting, read-pending or connected but unconfirmed.
                case 104: {
                    handler.removeMessages(104);
                    synchronized (deviceGroupBeanList) {
                        groupManagerListAdapter.notifyDataSetChanged();
                    }
                    if (util != null && getPendingDeviceCount() == 0) {
                        util.hideDialog();
                        util = null;
                    }
                    break;
                }
            }
        }
    };
    /**
     * Local broadcast receiver, registered in initEvent and unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }
            switch (action) {
                //请求蓝牙开关
                case PermissionsBroadcastUtils.ACTION_REQUEST_ENABLE_BLUETOOTH:
                    // Asks the system to turn Bluetooth on only if the connect permission for this
                    // API level is granted: BLUETOOTH_CONNECT on API 31 and up, BLUETOOTH below.
                    // Without it the broadcast is ignored.
                    String permission = Manifest.permission.BLUETOOTH;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        permission = Manifest.permission.BLUETOOTH_CONNECT;
                    }
                    if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
                    break;
                case PermissionsBroadcastUtils.ACTION_PERMISSIONS:
                    PermissionsBroadcastUtils.sendPermissionsMessage(intent, handler);
                    break;
                // Tab switch requested from the music service notification. The extra defaults to
                // currentMode, which switchToMode treats as no change.
                case "wl.action.music.MUSIC_SERVICE_NOTIFICATION_CHANGE_MODE": {
                    int mode = intent.getIntExtra("wl.extra.music.service.notification.change.mode", currentMode);

                    switchToMode(mode);
                }
            }
        }
    };

    /**
     * Maps a mode index to its tab layout and simulates a click on it, so onClick's path updates
     * the icons, shows the fragment and saves the mode. Indexes outside 0 to 4, including 5, do
     * nothing, and the click is subject to onClick's 200 ms throttle. Example: mode 2 with
     * currentMode 0 clicks llMusic, which shows fragment 2.
     */
    private void switchToMode(int mode) {
        //如果是同一模式不需要切换
        if (mode == currentMode) return;
        LinearLayout linearLayout = null;
        switch (mode) {
            case 0: {
                linearLayout = llColorChange;
                break;
            }
            case 1: {
                linearLayout = llMode;
                break;
            }
            case 2: {
                linearLayout = llMusic;
                break;
            }
            case 3: {
                linearLayout = llStreaming;
                break;
            }
            case 4: {
                linearLayout = llTiming;
                break;
            }
            default: {
                break;
            }
        }

        if (null == linearLayout) return;
        onClick(linearLayout);
    }

    /**
     * Appends the address only if no equal entry is present, so each address counts once toward
     * the limit.
     */
    private synchronized void addConnectList(String address) {
        boolean needAdd = true;
        for (int i = 0; i < connectList.size(); i++) {
            if (connectList.get(i).equals(address)) {
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            connectList.add(address);
        }
    }

    /**
     * Auto-connect path: every scanned device that passes connect()'s checks is tried.
     * manualConnect is the path used when auto-connect is off.
     */
    private boolean autoConnect(boolean changed, String address, DeviceBean deviceBean) {
        return connect(changed, address, deviceBean);
    }

    /**
     * 手动连接
     */
    private boolean manualConnect(boolean changed, String address, DeviceBean deviceBean) {
        // Only addresses queued by a tap in onChildClick are tried, and the queue entry is dropped
        // after one attempt whether or not connect() started anything. Other addresses return the
        // incoming changed flag unchanged.
        if (manualSets.contains(address)) {
            boolean ret = connect(changed, address, deviceBean);
            manualSets.remove(address);
            return ret;
        }
        return changed;
    }

    /**
     * 遍历所有组，找到address对应的设备，更新状态
     */
    private void changeAllStateInGroup(String address, int state, boolean confirmConnected) {
        // A null result means the address is in no group, and nothing changes.
        List<DeviceBean> list = ListUtil.findInGroupBeanList(address);
        if (null != list) {
            for (DeviceBean elem : list) {
                elem.setState(state);
                elem.setConfirmConnected(confirmConnected);
            }
        }
    }


    /**
     * Returns true when location is on. Otherwise it broadcasts that the permissions are not
     * granted and opens location settings under LOCATION_REQUEST_CODE; onActivityResult then sends
     * a fresh check broadcast.
     */
    private boolean checkHasLocation() {
        if (!LocationUtil.isHasLocation(MainActivity.this)) {
            PermissionsBroadcastUtils.sendRequestPermissionResultBroadcast(MainActivity.this, false, permissions);
            PermissionReq.openLoactionActivityForResult(MainActivity.this, LOCATION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * 清理各种数据，清理后刷新界面
     */
    private void clearAllDataForRefresh() {
        manualDisconnectSet.clear();
        manualSets.clear();
        // Unlike clearDataForRefresh, this empties both lists whatever their device states and
        // repaints directly, so it has to run on the main thread; onCreate calls it once at start.
        boolean needRefresh = clearAllList();
        if (needRefresh) {
            groupManagerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true if either list had entries, so an already empty list isn't repainted.
     */
    private boolean clearAllList() {
        boolean needRefresh = false;
        if (scanList.size() > 0) {
            scanList.clear();
            needRefresh = true;
        }
        if (recentList.size() > 0) {
            recentList.clear();
            needRefresh = true;
        }
        return needRefresh;
    }

    /**
     * 清理相关的集合，清理后刷新界面
     */
    private void clearDataForRefresh() {
        manualDisconnectSet.clear();
        manualSets.clear();
        // Scan entries that are still connecting survive, and only disconnected or idle recent
        // entries are removed. The repaint goes through message 104 like the other refreshes.
        clearScanList();
        boolean needRefresh = clearRecentList();
        if (needRefresh) {
            handler.sendEmptyMessage(104);
        }

    }


    /**
     * Recent entries are removed through CommonControl (group 1, index i) rather than from the
     * list directly. i is stepped back after each removal because the loop expects the next entry
     * to have moved into slot i.
     */
    private boolean clearRecentList() {
        synchronized (deviceGroupBeanList) {
            boolean needRefresh = false;
            for (int i = 0; i < recentList.size(); i++) {
                DeviceBean temp = recentList.get(i);
                if (temp.getState() == DEVICE_STATE_DISCONNECTED || temp.getState() == DEVICE_STATE_IDLE) {
                    CommonControl.getInstance().deleteDevice(1, i);
                    i--;
                    needRefresh = true;
                }
            }
            return needRefresh;
        }
    }


    /**
     * Keeps only devices in the connecting state, so a refresh doesn't drop an attempt the
     * watchdog is still timing. i-- makes up for the shift after remove(i).
     */
    private boolean clearScanList() {
        //移除扫描结果中非正在连接的项
        synchronized (deviceGroupBeanList) {
            boolean needRefresh = false;
            DeviceBean tmpDevice;
            for (int i = 0; i < scanList.size(); i++) {
                tmpDevice = scanList.get(i);
                if (tmpDevice.getState() != DEVICE_STATE_CONNECTING) {
                    scanList.remove(i);
                    i--;
                    needRefresh = true;
                }
            }
            return needRefresh;
        }
    }

    /**
     * 连接逻辑
     */
    private boolean connect(boolean changed, String address, DeviceBean bean) {
        // A device is tried only if the user hasn't disconnected it by hand, it is idle or
        // disconnected, and it has had fewer than 4 attempts. A common device gets a real connect
        // call. An advertise device only needs fewer than 8 broadcast devices and is then marked
        // connecting, which makes getBroadcastDeviceList report it. On success the try counter
        // rises, the timer restarts from 0 for the watchdog, and the address joins connectList.
        if (!manualDisconnectSet.contains(address)) {
            if ((bean.getState() == DEVICE_STATE_IDLE || bean.getState() == DEVICE_STATE_DISCONNECTED) && bean.getTryConnectTimes() < RCONNECT_TIMES_COUNT_LIMIT) {
                boolean needConnect = false;
                if (bean.getDeviceType() == DEVICE_TYPE_COMMON) {    //连接普通设备
                    connectDevice(address);
                    needConnect = true;
                } else if (bean.getDeviceType() == DeviceBean.DEVICE_TYPE_ADVERTISE) {
                    int broadcastDeviceCount = CommonControl.getInstance().getBroadcastDeviceCount();
                    if (broadcastDeviceCount < BROADCAST_CONNECTION_DEVICE_LIMIT) {
                        needConnect = true;
                    }
                }
                if (needConnect) {
                    bean.setTryConnectTimes(bean.getTryConnectTimes() + 1);
                    bean.setTime(0);
                    bean.setState(DEVICE_STATE_CONNECTING);
                    updateConnectList(bean.getAddress(), bean.getState());
                    changeAllStateInGroup(bean.getAddress(), bean.getState(), false);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * The connect call is posted 500 ms later on the main thread instead of being made while the
     * caller holds the list lock.
     */
    private void connectDevice(String address) {
        handler.postDelayed(() -> BluetoothUtil.getInstance().connectDevice(this, address), 500);
    }

    /**
     * Called from onDestroy: asks BluetoothUtil to disconnect every recent device that is
     * currently in the connected state.
     */
    private void disConnectedDevices() {
        if (recentList.size() > 0) {
            for (DeviceBean item : recentList){
                if (item.getState() == DEVICE_STATE_CONNECTED){
                    BluetoothUtil.getInstance().disconnectDevice(this,item.getAddress());
                }
            }
        }
    }

    /**
     * Starts or stops the LE service through a package-scoped action, then either binds with this
     * activity as the callback or clears the callback and unbinds. onCreate calls it with true
     * before any scan, and onDestroy calls it with false.
     */
    private void doBKService(boolean start) {
        Intent intent = new Intent("wl.action.service.BluetoothLEService");
        intent.setPackage(getPackageName());
        if (start) {
            startService(intent);
        } else {
            stopService(intent);
        }
        if (start) {
            BluetoothUtil.getInstance().setBluetoothServiceCallback(this);
            BluetoothUtil.getInstance().bindService(this);
        } else {
            BluetoothUtil.getInstance().setBluetoothServiceCallback(null);
            BluetoothUtil.getInstance().unbindService(this);
        }
    }

    private int getConnectCount() {
        return connectList.size();
    }

    /**
     * Hides every fragment created so far; initFragment then shows or adds only the chosen one in
     * the same transaction.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (fmColorChange != null) {
            transaction.hide(fmColorChange);
        }
        if (fmMusic != null) {
            transaction.hide(fmMusic);
        }
        if (fmMode != null) {
            transaction.hide(fmMode);
        }
        if (fmStreaming != null) {
            transaction.hide(fmStreaming);
        }
        if (fmTiming != null) {
            transaction.hide(fmTiming);
        }
        if (fmLMusic != null) {
            transaction.hide(fmLMusic);
        }
    }

    /**
     * Wires listeners and receivers and starts the watchdog. The locale receiver is registered
     * with the system rather than locally because ACTION_LOCALE_CHANGED is a system broadcast.
     */
    private void initEvent() {
        ivGroupAdd.setOnClickListener(this);
        llColorChange.setOnClickListener(this);
        llLMusic.setOnClickListener(this);
        llMode.setOnClickListener(this);
        llMusic.setOnClickListener(this);
        llStreaming.setOnClickListener(this);
        llTiming.setOnClickListener(this);
        llGuide.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llPinSequence.setOnClickListener(this);
        llPeeling.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        sbYyy.setOnSwitchListener(this);
        sbAutoConnect.setOnSwitchListener(this);
        ivLightManage.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        slideBarButtonListener = new SlideBarButtonListener();
        dlMain.addDrawerListener(slideBarButtonListener);
        BluetoothUtil.getInstance().setBluetoothConnectionPendingCallback(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PermissionsBroadcastUtils.ACTION_REQUEST_ENABLE_BLUETOOTH);
        intentFilter.addAction(PermissionsBroadcastUtils.ACTION_PERMISSIONS);
        intentFilter.addAction("wl.action.music.MUSIC_SERVICE_NOTIFICATION_CHANGE_MODE");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeChangeReceiver, localeFilter);
        // Every 500 ms, under the list lock, the watchdog advances time on connecting scan entries
        // and on all recent entries, applies the timeouts below, and keeps connectList in step
        // with each state. It then asks the handler to repaint if a device was reset.
        executorService.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "scheduleAtFixedRate");
                boolean needRefresh = false;
                synchronized (deviceGroupBeanList) {
                    for (int i = 0; i < scanList.size(); i++) {
                        DeviceBean bean = scanList.get(i);
                        if (bean.getState() == DEVICE_STATE_CONNECTING) {
                            bean.setTime(bean.getTime() + CHECK_TIME_INTERVAL);
                            // A connecting device gets 8000 ms (16 ticks). On timeout, an
                            // advertise device only counts another attempt and keeps connecting
                            // until its counter reaches 4, then goes idle. A common device goes
                            // idle at once, and its Bluetooth resources are released.
                            if (bean.getTime() >= RECONNECTING_WAIT_INTERVAL) {
                                Log.d(TAG, "scheduleAtFixedRate --> connecting timeout = " + bean.getAddress());
                                bean.setTime(0);
                                if (bean.getDeviceType() == DeviceBean.DEVICE_TYPE_ADVERTISE) {
                                    int tryTimes = bean.getTryConnectTimes();
                                    if (tryTimes >= RCONNECT_TIMES_COUNT_LIMIT) {
                                        bean.setState(DEVICE_STATE_IDLE);
                                        changeAllStateInGroup(bean.getAddress(), bean.getState(), false);
                                    } else {
                                        bean.setTryConnectTimes(++tryTimes);
                                    }
                                } else {
                                    bean.setState(DeviceBean.DEVICE_STATE_IDLE);
                                    changeAllStateInGroup(bean.getAddress(), bean.getState(), false);
                                    BluetoothUtil.getInstance().releaseResource(MainActivity.this, bean.getAddress());
                                }
                                needRefresh = true;
                            }
                        }
                        // Runs for every scan entry, not only changed ones. The recent-list pass
                        // below runs afterwards, so a device present in both lists ends with the
                        // recent entry's state in connectList.
                        updateConnectList(bean.getAddress(), bean.getState());
                    }
                    for (int i = 0; i < recentList.size(); i++) {
                        DeviceBean bean = recentList.get(i);
                        // Time advances for every recent entry regardless of state; each branch
                        // below restarts it from 0 when it moves the device on.
                        bean.setTime(bean.getTime() + CHECK_TIME_INTERVAL);
                        // A disconnect that hasn't reported back within 8000 ms: the state is read
                        // once more, and the device is marked idle without waiting for the answer.
                        if (bean.getState() == DEVICE_STATE_DISCONNECTING) {
                            if (bean.getTime() >= RECONNECTING_WAIT_INTERVAL) {
                                Log.d(TAG, "scheduleAtFixedRate --> connection timeout2 = " + bean.getAddress());
                                BluetoothUtil.getInstance().readConnectionState(MainActivity.this, bean.getAddress());
                                bean.setState(DeviceBean.DEVICE_STATE_IDLE);
                                changeAllStateInGroup(bean.getAddress(), bean.getState(), false);
                                needRefresh = true;
                            }
                        } else if (bean.getState() == DEVICE_STATE_READ_PENDING) {
                            // Read-pending trace: the counter is 0 when the state is entered. From
                            // 1000 ms to 4500 ms a state read is sent on every tick, 8 reads in
                            // all. At 5000 ms the device is disconnected and moved to
                            // disconnecting, which then has its own 8000 ms limit.
                            if (bean.getTime() >= READ_CONNECTION_STATE_TIMEOUT_INTERVAL) {
                                Log.d(TAG, "scheduleAtFixedRate --> connection timeout1 = " + bean.getAddress());
                                BluetoothUtil.getInstance().disconnectDevice(MainActivity.this, bean.getAddress());
                                bean.setTime(0);
                                bean.setState(DEVICE_STATE_DISCONNECTING);
                                changeAllStateInGroup(bean.getAddress(), bean.getState(), false);
                            } else if (bean.getTime() >= CONNECTED_TIMEOUT_INTERVAL) {
                                Log.d(TAG, "scheduleAtFixedRate --> reading connection2 = " + bean.getAddress());
                                BluetoothUtil.getInstance().readConnectionState(MainActivity.this, bean.getAddress());
                            }
                        } else if (bean.getState() == DEVICE_STATE_CONNECTED) {
                            if (bean.isConfirmConnected()) {
                                if (bean.getDeviceType() == DeviceBean.DEVICE_TYPE_ADVERTISE) {
                                    // Confirmed advertise devices stay alive because onScanResult
                                    // resets their time on each sighting. With no sighting for
                                    // 8000 ms they are taken as gone and set idle.
                                    if (bean.getTime() >= RECONNECTING_WAIT_INTERVAL) {
                                        //没收到数据，假设已经断开
                                        Log.d(TAG, "scheduleAtFixedRate --> checking broadcast = " + bean.getAddress());
                                        bean.setTime(0);
                                        bean.setState(DEVICE_STATE_IDLE);
                                        changeAllStateInGroup(bean.getAddress(), bean.getState(), bean.isConfirmConnected());
                                        needRefresh = true;
                                    }
                                }
                            } else if (bean.getTime() >= CONNECTED_TIMEOUT_INTERVAL) {
                                // A connection that onDataRead hasn't confirmed is checked after
                                // 1000 ms: the device moves to read-pending and a state read is
                                // sent. Moves into read-pending or disconnecting don't request a
                                // repaint on their own.
                                Log.d(TAG, "scheduleAtFixedRate --> reading connection1 = " + bean.getAddress());
                                bean.setTime(0);
                                bean.setState(DEVICE_STATE_READ_PENDING);
                                changeAllStateInGroup(bean.getAddress(), bean.getState(), bean.isConfirmConnected());
                                BluetoothUtil.getInstance().readConnectionState(MainActivity.this, bean.getAddress());
                            }
                        }

                        updateConnectList(bean.getAddress(), bean.getState());
                    }
                }
                // The repaint runs on the main thread through message 104 rather than on this
                // executor thread.
                if (needRefresh) {
                    handler.sendEmptyMessage(104);
                }
            }
        }, CHECK_TIME_INTERVAL, CHECK_TIME_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * mode is a tab index from 0 to 5, matching currentMode. Each fragment is created once and
     * reused on later switches.
     */
    private void initFragment(int mode) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(transaction);
        switch (mode) {
            case 0:
                if (fmColorChange != null) {
                    transaction.show(fmColorChange);
                } else {
                    fmColorChange = new ColorChangeFragment();
                    transaction.add(R.id.id_fl_container, fmColorChange);
                }
                break;
            case 1:
                if (fmMode != null) {
                    transaction.show(fmMode);
                } else {
                    fmMode = new ModeFragment();
                    transaction.add(R.id.id_fl_container, fmMode);
                }
                break;
            case 2:
                if (fmMusic != null) {
                    transaction.show(fmMusic);
                } else {
                    fmMusic = new MusicFragment();
                    transaction.add(R.id.id_fl_container, fmMusic);
                }
                break;
            case 3:
                if (fmStreaming != null) {
                    transaction.show(fmStreaming);
                } else {
                    fmStreaming = new StreamingFragment();
                    transaction.add(R.id.id_fl_container, fmStreaming);
                }
                break;
            case 4:
                if (fmTiming != null) {
                    transaction.show(fmTiming);
                } else {
                    if (TextUtils.equals("duoCoStrip", "winunite")) {
                        fmTiming = new MoreFragment();
                    } else {
                        fmTiming = new TimingFragment();
                    }
                    transaction.add(R.id.id_fl_container, fmTiming);
                }
                break;
            case 5:
                if (fmLMusic != null) {
                    transaction.show(fmLMusic);
                } else {
                    fmLMusic = new OnlineMusicFragment();
                    transaction.add(R.id.id_fl_container, fmLMusic);
                }
                break;
            default:
                break;
        }
        // A mode outside 0 to 5 still commits the transaction, which leaves every fragment hidden.
        transaction.commit();
    }

    /**
     * Looks up views and restores stored UI state: the skin background, the auto-connect switch
     * and the visibility of optional rows.
     */
    private void initView() {
        tvColorChange = findViewById(R.id.id_tv_color_change);
        tvMusic = findViewById(R.id.id_tv_music);
        tvLMusic = findViewById(R.id.id_tv_l_music);
        tvMode = findViewById(R.id.id_tv_mode);
        tvStreaming = findViewById(R.id.id_tv_streaming);
        tvTiming = findViewById(R.id.id_tv_timing);
        llGuide = findViewById(R.id.id_ll_guide);
        ivGroupAdd = findViewById(R.id.id_iv_group_add);
        sbYyy = findViewById(R.id.id_sb_yyy);
        sbAutoConnect = findViewById(R.id.id_sb_auto_connect);
        ivColorChange = findViewById(R.id.id_iv_color_change);
        ivMusic = findViewById(R.id.id_iv_music);
        ivLMusic = findViewById(R.id.id_iv_l_music);
        ivMode = findViewById(R.id.id_iv_mode);
        ivStreaming = findViewById(R.id.id_iv_streaming);
        ivTiming = findViewById(R.id.id_iv_timing);
        ivLightManage = findViewById(R.id.id_iv_light_manage);
        ivCurrentMode = findViewById(R.id.id_iv_current_mode);
        ivSetting = findViewById(R.id.id_iv_setting);
        ivLightManageN = findViewById(R.id.id_iv_light_manage_n);
        ivSettingN = findViewById(R.id.id_iv_setting_n);
        llCon = findViewById(R.id.id_ll_con);
        llColorChange = findViewById(R.id.id_ll_color_change);
        llMusic = findViewById(R.id.id_ll_music);
        llMode = findViewById(R.id.id_ll_mode);
        llStreaming = findViewById(R.id.id_ll_streaming);
        llTiming = findViewById(R.id.id_ll_timing);
        llLMusic = findViewById(R.id.id_ll_l_music);
        // The online-music tab stays visible only when LanguageUtil.isChnMode() returns true.
        if (!LanguageUtil.isChnMode()) {
            llLMusic.setVisibility(View.GONE);
        }
        llMusic.setVisibility(TextUtils.equals("duoCoStrip", "astronautLamp") ? View.GONE : View.VISIBLE);
        llLeftMenu = findViewById(R.id.id_ll_left_menu);
        llRightMenu = findViewById(R.id.id_ll_right_menu);
        llPinSequence = findViewById(R.id.id_ll_pin_sequence);
        llPeeling = findViewById(R.id.id_ll_peeling);
        llAbout = findViewById(R.id.id_ll_about);
        llFeedback = findViewById(R.id.id_ll_feedback);
        elvGroupList = findViewById(R.id.id_elv_group_list);
        dlMain = findViewById(R.id.id_dl_main);

        TextView tv_open = findViewById(R.id.id_tv_open);
        TextView tv_permission = findViewById(R.id.id_tv_permission);
        llToast = findViewById(R.id.id_ll_toast);
        //text值的更改
        tv_open.setText(R.string.string_turn_on);
        tv_permission.setText(R.string.string_open_permissions);
        // 打开应用详情设置页
        tv_open.setOnClickListener((view) -> {
            // Opens this app's system details page in a new task so the user can grant permissions
            // by hand. onRestart later hides the banner once nothing is denied.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        });


        //获取之前设置的皮肤
        int skin = CurrentModeBean.getSkin(this);
       // Skin values other than 0 to 3 keep the layout's default background; showPeelingList
       // repeats the same mapping.
       switch (skin) {
            case 0: {  //初始皮肤和主题色
                llCon.setBackgroundResource(R.drawable.ic_bg);
                break;
            }
            case 1: {       //皮肤一
                llCon.setBackgroundResource(R.drawable.ic_bright);
                break;
            }
            case 2: {       //皮肤二
                llCon.setBackgroundResource(R.drawable.ic_girl);
                break;
            }
            case 3: {       //皮肤三
                llCon.setBackgroundResource(R.drawable.ic_boys);
                break;
            }
        }

        //获取上次关闭前的自动连接状态
        boolean autoConnectState = CurrentModeBean.getAutoConnect(this);
        // The switch only mirrors the stored auto-connect flag; onScanResult reads the stored
        // flag, not this view.
        if (autoConnectState) {
            sbAutoConnect.openButton();
        } else {
            sbAutoConnect.closeButton();
        }

        LinearLayout llAutoConnect = findViewById(R.id.id_ll_auto_connect);
        LinearLayout llPeeling = findViewById(R.id.id_ll_peeling);
        LinearLayout llFeedback = findViewById(R.id.id_ll_feedback);
        // goneChannels contains this literal, so the auto-connect, skin and feedback rows are
        // hidden.
        if (goneChannels.contains("duoCoStrip")){
            llAutoConnect.setVisibility(View.GONE);
            llPeeling.setVisibility(View.GONE);
            llFeedback.setVisibility(View.GONE);
        }

    }

    /**
     * True when the current configuration lays out right to left; the drawer slide listener uses
     * it to flip its position test.
     */
    public static boolean isRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Removes the first equal entry. addConnectList never stores duplicates, so one removal is
     * enough.
     */
    private void removeConnectList(String address) {
        for (int i = 0; i < connectList.size(); i++) {
            if (connectList.get(i).equals(address)) { //找到相同的
                connectList.remove(i);
                break;
            }
        }
    }

    /**
     * Paints every tab with its unselected icon and the normal text colour; onClick then
     * highlights the chosen tab.
     */
    private void resetButtons() {
        ivColorChange.setImageResource(R.drawable.ic_adjust_u);
        ivMusic.setImageResource(R.drawable.ic_music_u);
        ivLMusic.setImageResource(R.drawable.ic_l_music_u);
        ivMode.setImageResource(R.drawable.ic_mod_u);
        ivStreaming.setImageResource(R.drawable.ic_recording_u);
        ivTiming.setImageResource(R.drawable.ic_timing_u);
        int normal = ContextCompat.getColor(this, R.color.colorTextNormal);
        tvColorChange.setTextColor(normal);
        tvMusic.setTextColor(normal);
        tvLMusic.setTextColor(normal);
        tvMode.setTextColor(normal);
        tvStreaming.setTextColor(normal);
        tvTiming.setTextColor(normal);
    }

    /**
     * Clears the attempt counter of the scan-list entry for this address so connect() may try it
     * again after reaching the 4-attempt limit. Does nothing if the address hasn't been scanned.
     */
    private void resetTryConnectTimes(String address) {
        synchronized (deviceGroupBeanList) {
            int result = ListUtil.containsDeviceBean(scanList, address);
            if (result != -1) {
                DeviceBean elem = scanList.get(result);
                elem.setTryConnectTimes(0);
            }
        }
    }

    /**
     * Text dialog for naming a group: isAddNew adds a group, otherwise the group at groupIndex is
     * renamed. Empty input shows a toast, and the dialog closes without any change.
     */
    private void showGroupNameDialog(String title, String oldName, boolean isAddNew, int groupIndex) {
        final EditText edittext = new EditText(this);
        edittext.setText(oldName);
        edittext.setSelection(0, oldName.length());
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title).setIcon(android.R.drawable.ic_menu_edit).
                setView(edittext)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = edittext.getText().toString();
                        if (value == null || value.isEmpty()) {
                            ToastUtil.showToast(MainActivity.this, R.string.string_empty_data);
                            return;
                        }
                        if (isAddNew) {
                            CommonControl.getInstance().addNewGroup(value);
                        } else {
                            CommonControl.getInstance().renameGroup(groupIndex, value);
                        }
                        groupManagerListAdapter.notifyDataSetChanged();
                    }
                });
        Dialog dialog = alert.create();
        // Clearing these window flags lets the EditText take focus and use the keyboard, and
        // SOFT_INPUT_STATE_VISIBLE shows the keyboard as soon as the dialog opens.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Shown when a tap would go past 8 connections; its confirm text only dismisses it.
     */
    private void showMaxDialog() {
        View view = View.inflate(this, R.layout.dialog_permission_hint, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.common_dialog);
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog maxDialog = builder.create();
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvCon = view.findViewById(R.id.tv_con);
        TextView tvCof = view.findViewById(R.id.tv_cof);
        tvTitle.setText(R.string.string_prompt);
        tvCon.setText(R.string.string_connected_device_num_max);
        tvCof.setText(R.string.string_confirm);
        tvCof.setOnClickListener((v) -> maxDialog.dismiss());
        maxDialog.show();
    }

    /**
     * Each tap on an item saves that skin at once, so the positive button reads the stored value
     * back to set the background.
     */
    private void showPeelingList() {
        String[] peelingList = getResources().getStringArray(R.array.peelings);
        //获取之前选择的皮肤
        int savedPeeling = CurrentModeBean.getSkin(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setSingleChoiceItems(peelingList, savedPeeling, (dialog, which) -> {
            CurrentModeBean.saveSkin(this, which);

        });
        builder.setPositiveButton(getString(R.string.string_dialog_complete), (dialog, which) -> {
            //获取皮肤
            int skin = CurrentModeBean.getSkin(this);
            switch (skin) {
                case 0: {   //初始皮肤和主题色
                    llCon.setBackgroundResource(R.drawable.ic_bg);
                    break;
                }
                case 1: {   //皮肤一
                    llCon.setBackgroundResource(R.drawable.ic_bright);
                    break;
                }
                case 2: {    //皮肤二
                    llCon.setBackgroundResource(R.drawable.ic_girl);
                    break;
                }
                case 3: {    //皮肤三
                    llCon.setBackgroundResource(R.drawable.ic_boys);
                    break;
                }
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.string_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.dialog.dismiss();
            }
        });
        // Kept in the field so the negative button's listener can reach it.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * From API 33 on, the platform request with code 1 is used, and onRequestPermissionsResult
     * handles its result. Below that, PermissionReq calls back onDenied or onGranted. The banner
     * reacts only when the request holds the key permission: fine location below API 31,
     * BLUETOOTH_CONNECT from 31.
     */
    private void showPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.i("巧克力","showPermission: ");
            requestPermissions(permissions,1);
        } else {
            PermissionReq.with(this).permissions(permissions)
                    .result(new PermissionResult() {
                        @Override
                        public void onDenied() {
                            String targetPermission = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? android.Manifest.permission.ACCESS_FINE_LOCATION : android.Manifest.permission.BLUETOOTH_CONNECT;
                            boolean parentIsContaining = Arrays.asList(permissions).contains(targetPermission);
                            if (parentIsContaining) {
                                llToast.setVisibility(View.VISIBLE);
                                isSetManualOpenPermission = true;
                                CurrentModeBean.saveBulletin(MainActivity.this, true);
                                CurrentModeBean.isFirstDenyPermission = true;
                            }
                            PermissionsBroadcastUtils.sendRequestPermissionResultBroadcast(MainActivity.this, false, permissions);
                        }

                        @Override
                        public void onGranted() {
                            String targetPermission = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? android.Manifest.permission.ACCESS_FINE_LOCATION : android.Manifest.permission.BLUETOOTH_CONNECT;
                            boolean parentIsContaining = Arrays.asList(permissions).contains(targetPermission);
                            if (parentIsContaining) {
                                llToast.setVisibility(View.GONE);
                            }
                            // A grant is reported only if location is on. Otherwise
                            // checkHasLocation reports a denial and opens the location settings.
                            if (checkHasLocation()) {
                                PermissionsBroadcastUtils.sendRequestPermissionResultBroadcast(MainActivity.this, true, permissions);
                            }
                        }
                    }).request();
        }



    }

    /**
     * Launches one of this app's activities by class, with the intent pinned to this package.
     */
    private void startActivity(Class<?> clzz, Intent intent) {
        intent.setPackage(getPackageName());
        intent.setClass(this, clzz);
        startActivity(intent);
    }

    /**
     * 更新当前连接列表
     */
    private void updateConnectList(String address, int state) { //更新地址
        // Example: CONNECTING adds the address, and IDLE or DISCONNECTED removes it. DISCONNECTING
        // also removes it, so a device being dropped frees its slot at once.
        if (state == DEVICE_STATE_CONNECTED || state == DEVICE_STATE_CONNECTING || state == DEVICE_STATE_READ_PENDING) {
            addConnectList(address);
        } else {
            removeConnectList(address);
        }
    }

    /**
     * 获取广播连接设备
     */
    @Override
    public void getBroadcastDeviceList(List<String> addressList) {
        // Fills addressList with at most 8 addresses. It takes connecting advertise devices from
        // the scan list first, then connected advertise devices from the recent list that aren't
        // already in it. Entries already in addressList count toward the limit. Example: an empty
        // list, 6 connecting and 3 new connected devices yield the 6 and the first 2 of the 3.
        synchronized (deviceGroupBeanList) {
            for (DeviceBean scanItem : scanList) {
                if (scanItem.getDeviceType() == DeviceBean.DEVICE_TYPE_ADVERTISE && scanItem.getState() == DEVICE_STATE_CONNECTING) {
                    if (addressList.size() < BROADCAST_CONNECTION_DEVICE_LIMIT) {
                        addressList.add(scanItem.getAddress());
                    } else {
                        return;
                    }
                }
            }
            for (DeviceBean recentItem : recentList) {
                if (recentItem.getDeviceType() == DeviceBean.DEVICE_TYPE_ADVERTISE && recentItem.getState() == DEVICE_STATE_CONNECTED) {
                    boolean exist = false;
                    String address = recentItem.getAddress();
                    for (int i = 0; i < addressList.size(); i++) {
                        String temp = addressList.get(i);
                        if (null != temp) {
                            if (temp.equals(address)) {
                                exist = true;
                                break;
                            }
                        }
                    }
                    if (!exist) {
                        if (addressList.size() < BROADCAST_CONNECTION_DEVICE_LIMIT) {
                            addressList.add(recentItem.getAddress());
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取某个状态下的设备数量
     */
    @Override
    public int getPendingDeviceCount() {
        // Counts scan-list devices still in transit: connecting, disconnecting, read-pending, or
        // connected but unconfirmed (&& binds tighter than ||). Message 104 closes the progress
        // dialog when this is 0.
        int count = 0;
        synchronized (deviceGroupBeanList) {
            for (DeviceBean scanItem : scanList) {
                if (scanItem.getState() == DEVICE_STATE_CONNECTING
                        || scanItem.getState() == DeviceBean.DEVICE_STATE_DISCONNECTING
                        || scanItem.getState() == DEVICE_STATE_READ_PENDING
                        || scanItem.getState() == DeviceBean.DEVICE_STATE_CONNECTED && !scanItem.isConfirmConnected()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes from onAddClick. The list is refreshed unless the result is
        // RESULT_CANCELED.
        if (100 == requestCode) {
            if (resultCode != RESULT_CANCELED) {
                groupManagerListAdapter.notifyDataSetChanged();
            }
        } else if (LOCATION_REQUEST_CODE == requestCode) {
            PermissionsBroadcastUtils.sendCheckPermissionBroadcast(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens DevicePickActivity for the group under request code 100; the result is handled in
     * onActivityResult.
     */
    @Override
    public boolean onAddClick(int groupIndex) {
        Intent intent = new Intent();
        intent.putExtra("wl.extra.group.index", groupIndex);
        intent.setPackage(getPackageName());
        intent.setClass(this, DevicePickActivity.class);
        startActivityForResult(intent, 100);
        return false;
    }

    /**
     * Back closes an open drawer first, the right one before the left. With no drawer open the
     * task goes to the background instead of finishing, so onDestroy's disconnects don't run.
     */
    @Override
    public void onBackPressed() {
        if (dlMain != null) {
            if (dlMain.isDrawerOpen(llRightMenu)) { //判断Drawerlayout中Layout是否处于打开状态
                dlMain.closeDrawer(llRightMenu); //关闭DrawerLayout中的Layout
            } else if (dlMain.isDrawerOpen(llLeftMenu)) { //判断Drawerlayout中Layout是否处于打开状态
                dlMain.closeDrawer(llLeftMenu); //关闭DrawerLayout中的Layout
            } else {
                moveTaskToBack(true);
            }
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * When Bluetooth turns on, the scan loop restarts in 100 ms with arg2 = 1, so stale entries
     * are cleared before the first scan. Turning it off only cancels the pending loop step.
     */
    @Override
    public void onBluetoothEnabled(boolean enable) {
        handler.removeMessages(102);
        if (enable) {
            Message message = Message.obtain();
            message.what = 102;
            message.arg1 = 0;
            message.arg2 = 1;
            handler.sendMessageDelayed(message, 100);
            PermissionsBroadcastUtils.sendCheckPermissionBroadcast(this);
        }
    }

    /**
     * A tap toggles a device. A connected or read-pending device is marked as disconnected by
     * hand: an advertise device is simply set disconnected, while a common device goes to
     * disconnecting and the service is told to disconnect it. An idle or disconnected device under
     * the limit is queued in manualSets with its attempts reset, to be connected on its next scan
     * result.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        int groupIndex = (int) v.getTag(R.id.tag_group_index);
        int deviceIndex = (int) v.getTag(R.id.tag_device_index);
        // The group and device indexes come from tags on the row view. With no groups, the tap is
        // still consumed but changes nothing.
        if (deviceGroupBeanList.size() > 0) {
            DeviceBean deviceBean = groupManagerListAdapter.getDevice(groupIndex, deviceIndex);
            String address = deviceBean.getAddress();
            if (deviceBean.getState() == DEVICE_STATE_CONNECTED || deviceBean.getState() == DeviceBean.DEVICE_STATE_READ_PENDING) {
                manualDisconnectSet.add(address);
                if (deviceBean.getDeviceType() == DeviceBean.DEVICE_TYPE_ADVERTISE){
                    changeAllStateInGroup(address,DEVICE_STATE_DISCONNECTED, false);
                    synchronized (deviceGroupBeanList) {
                        updateConnectList(address, DEVICE_STATE_DISCONNECTED);
                    }
                }else {
                    changeAllStateInGroup(address,DeviceBean.DEVICE_STATE_DISCONNECTING, false);
                    BluetoothUtil.getInstance().disconnectDevice(this, address);
                }
            } else if (getConnectCount() < CONNECTED_MAX_DEVICES_LIMIT) {
                if ((deviceBean.getState() == DEVICE_STATE_IDLE || deviceBean.getState() == DEVICE_STATE_DISCONNECTED)) {
                    manualDisconnectSet.remove(address);
                    resetTryConnectTimes(address);
                    manualSets.add(address);
                }
            }
            // Checked after the branch above, so at 8 connections a tap on an idle device shows
            // the limit dialog instead of being queued.
            if (getConnectCount() >= CONNECTED_MAX_DEVICES_LIMIT && (deviceBean.getState() == DEVICE_STATE_IDLE || deviceBean.getState() == DEVICE_STATE_DISCONNECTED)) {
                showMaxDialog();
            }
            CommonControl.getInstance().setSelectDevice(address);
            handler.sendEmptyMessage(104);
        }
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        int tabSelectedColor = ContextCompat.getColor(this, R.color.colorTextPressed);
        int fragmentGroup = 0;

        // Determine if the click is for a tab in fragmentList
        Arrays.sort(fragmentList);
        boolean isTabClick = Arrays.binarySearch(fragmentList, id) >= 0;

        // Throttle rapid tab switches
        long now = System.currentTimeMillis();
        long deltaMs = now - lastClickTime;
        // Example: a tab tap 150 ms after an accepted click is dropped, and one at 250 ms goes
        // through. A deltaMs of zero or below never throttles.
        if (deltaMs > 0 && deltaMs < FRAGMENT_SWITCH_INTERVAL && isTabClick) {
            return; // Drop too-frequent tab selections
        }

        // Updated for every click that passes, including drawer and navigation clicks, so a tab
        // tap right after one of those is dropped too.
        lastClickTime = System.currentTimeMillis();

        switch (id) {
            case R.id.id_iv_light_manage: {
                dlMain.openDrawer(llLeftMenu);
                return; // Drawer actions should not be throttled
            }
            case R.id.id_iv_setting: {
                dlMain.openDrawer(llRightMenu);
                return; // Drawer actions should not be throttled
            }
            case R.id.id_ll_color_change: {
                // Reselecting the tab already shown does nothing.
                if (currentMode == 0) return;
                resetButtons();
                ivColorChange.setImageResource(R.drawable.ic_adjust_n);
                ivCurrentMode.setImageResource(TextUtils.equals("duoCoStrip", "winunite") ? R.drawable.ic_winunite : R.drawable.ic_adjust_n);
                tvColorChange.setTextColor(tabSelectedColor);
                fragmentGroup = 0;
                break;
            }
            case R.id.id_ll_music: {
                if (currentMode == 2) return;
                resetButtons();
                ivMusic.setImageResource(R.drawable.ic_music_n);
                ivCurrentMode.setImageResource(TextUtils.equals("duoCoStrip", "winunite") ? R.drawable.ic_winunite : R.drawable.ic_adjust_n);
                tvMusic.setTextColor(tabSelectedColor);
                fragmentGroup = 2;
                break;
            }
            case R.id.id_ll_mode: {
                if (currentMode == 1) return;
                resetButtons();
                ivMode.setImageResource(R.drawable.ic_mod_n);
                ivCurrentMode.setImageResource(TextUtils.equals("duoCoStrip", "winunite") ? R.drawable.ic_winunite : R.drawable.ic_adjust_n);
                tvMode.setTextColor(tabSelectedColor);
                fragmentGroup = 1;
                break;
            }
            // The l-music tab shows fragment 5 and sets currentMode to 5, but leaves the saved mode
            // unchanged.
            case R.id.id_ll_l_music: {
                resetButtons();
                ivLMusic.setImageResource(R.drawable.ic_l_music_n);
                ivCurrentMode.setImageResource(TextUtils.equals("duoCoStrip", "winunite") ? R.drawable.ic_winunite : R.drawable.ic_adjust_n);
                tvLMusic.setTextColor(tabSelectedColor);
                initFragment(5);
                currentMode = 5;
                return;
            }
            case R.id.id_ll_streaming: {
                if (currentMode == 3) return;
                resetButtons();
                ivStreaming.setImageResource(R.drawable.ic_recording_n);
                ivCurrentMode.setImageResource(TextUtils.equals("duoCoStrip", "winunite") ? R.drawable.ic_winunite : R.drawable.ic_adjust_n);
                tvStreaming.setTextColor(tabSelectedColor);
                fragmentGroup = 3;
                break;
            }
            case R.id.id_ll_timing: {
                if (currentMode == 4) return;
                resetButtons();
                ivTiming.setImageResource(R.drawable.ic_timing_n);
                ivCurrentMode.setImageResource(TextUtils.equals("duoCoStrip", "winunite") ? R.drawable.ic_winunite : R.drawable.ic_adjust_n);
                tvTiming.setTextColor(tabSelectedColor);
                fragmentGroup = 4;
                break;
            }
            case R.id.id_ll_guide: { // navigation, not throttled
                Intent intent = new Intent();
                startActivity(GuideActivity.class, intent);
                return;
            }
            case R.id.id_ll_pin_sequence: { // navigation, not throttled
                Intent intent = new Intent();
                startActivity(PinSequenceActivity.class, intent);
                return;
            }
            case R.id.id_ll_peeling: { // dialog, not throttled
                showPeelingList();
                return;
            }
            case R.id.id_ll_about: { // navigation, not throttled
                Intent intent = new Intent();
                startActivity(AboutActivity.class, intent);
                return;
            }
            case R.id.id_ll_feedback: { // navigation, not throttled
                Intent intent = new Intent();
                startActivity(FeedbackActivity.class, intent);
                return;
            }
            case R.id.id_iv_group_add: { // quick action, not throttled
                showGroupNameDialog(getString(R.string.string_group_name), "", true, deviceGroupBeanList.size());
                return;
            }
            default: {
                return;
            }
        }

        // Show the selected tab's fragment and remember the mode
        if (isTabClick) {
            initFragment(fragmentGroup);
            currentMode = fragmentGroup;
            CurrentModeBean.saveCurrentMode(this, fragmentGroup);
        }
    }

    /**
     * Runs on the UI thread. show = true creates the progress dialog unless one is already up;
     * show = false does nothing here, because message 104 is what closes it.
     */
    @Override
    public void onConnectionPending(boolean show) {
        runOnUiThread(() -> {
            if (show) {
                if (util != null){
                    return;
                }
                util = new CircleProgressDialogUtil();
                util.show(this);
            }
        });
    }

    /**
     * 连接状态改变
     */
    @Override
    public void onConnectionStateChange(String deviceName, String address, int state) {
        // connectList is updated first, so the connection count used by the limit checks already
        // reflects this event.
        synchronized (deviceGroupBeanList) {
            boolean needRefresh = false;
            Log.d(TAG, "onConnectionStateChange, state = " + state + ", scanList = " + scanList.size() + ", connectList = " + recentList.size());
            updateConnectList(address,state);
            Log.i(TAG, "1318 已连接数量: " + getConnectCount());
            // A new connection is added to group 1 through CommonControl, unless CommonControl
            // already reports it as connected or it is an advertise device the user disconnected
            // by hand.
            if (state == DeviceBean.DEVICE_STATE_CONNECTED) {
                if (!CommonControl.getInstance().isConnected(address)) {
                    DeviceBean device = new DeviceBean(address, deviceName, state);
                    if (!(device.getDeviceType() == DEVICE_TYPE_ADVERTISE && manualDisconnectSet.contains(address))) {
                        CommonControl.getInstance().addNewControlBean(device, 1, true, true);
                        // len is read after the add, and each pass deletes index 20. With 23
                        // entries, three deletions leave entries 0 to 19.
                        int len = recentList.size();
                        for (int i = RECENT_CONNECTED_DEVICES_LIMIT; i < len; i++) {
                            CommonControl.getInstance().deleteDevice(1, RECENT_CONNECTED_DEVICES_LIMIT);
                        }
                        needRefresh = true;
                    }
                }
            } else {
                // Any other state resets the scan entry's timer, releases the address's resources
                // in the service, and always repaints.
                int index = ListUtil.containsDeviceBean(scanList, address);
                if (index != -1) {
                    scanList.get(index).setTime(0);
                }
                BluetoothUtil.getInstance().releaseResource(this, address);
                needRefresh = true;
            }

            if (needRefresh) {
                // Only events that set needRefresh are copied to every group entry, so a repeated
                // CONNECTED event for a known device leaves the entries untouched.
                changeAllStateInGroup(address, state, false);
            }
            handler.sendEmptyMessage(104);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initEvent();

        // Requires CommonControl to hold at least two groups. Their lists become scanList and
        // recentList, aliases that every handler edits; they are loaded before the watchdog's
        // first tick 500 ms after initEvent.
        deviceGroupBeanList = CommonControl.getInstance().getDeviceGroupBeanList();
        scanList = deviceGroupBeanList.get(0).getDeviceList();
        recentList = deviceGroupBeanList.get(1).getDeviceList();
        groupManagerListAdapter = new GroupManagerListAdapter(this, deviceGroupBeanList);
        groupManagerListAdapter.setOnControlerClickListener(this);
        elvGroupList.setAdapter(groupManagerListAdapter);
        elvGroupList.setOnChildClickListener(this);
        elvGroupList.setOnGroupClickListener(this);
        elvGroupList.setOnItemLongClickListener(this);
        // Only the scan group starts expanded.
        elvGroupList.expandGroup(0);

        // 启动 BluetoothLEService
        doBKService(true);
        clearAllDataForRefresh();
        // Restores the last saved tab through a simulated click; with currentMode starting at 5, a
        // saved value of 0 to 4 always switches.
        switchToMode(CurrentModeBean.getSavedMode(this));
        // The banner reappears at launch only while some permission is still denied and the stored
        // bulletin flag is set.
        if (PermissionReq.getDeniedPermissions(this, permissions).size() != 0 && CurrentModeBean.getBulletin(this)) {
            isSetManualOpenPermission = true;
            llToast.setVisibility(View.VISIBLE);
        }else {
            llToast.setVisibility(View.GONE);
        }
    }

    /**
     * Any data from a device confirms the link: its scan attempts are reset. An unconfirmed recent
     * entry that is read-pending, or a connected advertise device, becomes confirmed connected and
     * is sent the system time once, at confirmation.
     */
    @Override
    public void onDataRead(String address, byte[] data) {
        Log.d(TAG, "onDataRead, address = " + address);
        resetTryConnectTimes(address);
        synchronized (deviceGroupBeanList) {
            int index = ListUtil.containsDeviceBean(recentList, address);
            if (index != -1) {
                DeviceBean bean = recentList.get(index);
                if (!bean.isConfirmConnected()) {
                    if (bean.getState() == DeviceBean.DEVICE_STATE_READ_PENDING || bean.getState() == DEVICE_STATE_CONNECTED && bean.getDeviceType() == DeviceBean.DEVICE_TYPE_ADVERTISE) {
                        bean.setState(DeviceBean.DEVICE_STATE_CONNECTED);
                        bean.setTime(0);
                        bean.setConfirmConnected(true);
                        bean.setTryConnectTimes(0);
                        updateConnectList(bean.getAddress(), bean.getState());
                        changeAllStateInGroup(address, DEVICE_STATE_CONNECTED, true);
                        handler.sendEmptyMessage(104);
                        BluetoothUtil.getInstance().sendSystemTime(this, bean.getAddress(), false);
                    }
                }
            }
        }
    }

    /**
     * Pending handler work is cancelled first, so no scan step or repaint runs after teardown.
     * Connected devices are disconnected before the service is unbound and stopped.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        Log.e("我进入了这里啦啦啦啦啦啦啦啦", "aaaaa");
        disConnectedDevices();
        executorService.shutdown();
        dlMain.removeDrawerListener(slideBarButtonListener);
        doBKService(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unregisterReceiver(localeChangeReceiver);
        super.onDestroy();
    }

    /**
     * Flips the device's on flag locally and sends the new value to that address; nothing is
     * repainted here.
     */
    @Override
    public boolean onDeviceLightOnClick(int groupIndex, int deviceIndex) {
        DeviceBean deviceBean = groupManagerListAdapter.getDevice(groupIndex, deviceIndex);
        deviceBean.setOn(!deviceBean.isOn());
        BluetoothUtil.getInstance().sendLightOn(this, deviceBean.getAddress(), deviceBean.isOn(), true);
        return true;
    }

    /**
     * A first tap on an unselected group only selects it and consumes the event. Tapping the
     * selected group returns false, so the list expands or collapses it.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        int groupIndex = (int) v.getTag(R.id.tag_group_index);
        if (!deviceGroupBeanList.get(groupIndex).isSelected()) {
            CommonControl.getInstance().setSelectGroup(groupIndex);
            groupManagerListAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Flips the group's flag and sends it to the addresses CommonControl reports as connected in
     * that group.
     */
    @Override
    public boolean onGroupLightOnClick(int groupPosition) {
        deviceGroupBeanList.get(groupPosition).setOn(!deviceGroupBeanList.get(groupPosition).isOn());
        BluetoothUtil.getInstance().sendLightOn(this, CommonControl.getInstance().getConnectedAddressList(groupPosition), deviceGroupBeanList.get(groupPosition).isOn(), true);
        return true;
    }

    /**
     * A long press offers to delete a device or a group. Groups 0 and 1 and their devices can't be
     * deleted, and any other item is left to normal handling.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object ob = parent.getAdapter().getItem(position);
        AlertDialog.Builder alert;
        if (ob instanceof DeviceBean) {
            int groupIndex = (int) view.getTag(R.id.tag_group_index);
            int deviceIndex = (int) view.getTag(R.id.tag_device_index);
            if (groupIndex <= 1) {
                return false;
            }
            alert = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_delete)
                    .setTitle(groupManagerListAdapter.getDevice(groupIndex, deviceIndex).getDeviceName()).setMessage(getString(R.string.string_delete_device))
                    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommonControl.getInstance().deleteDevice(groupIndex, deviceIndex);
                            groupManagerListAdapter.notifyDataSetChanged();
                        }
                    });
        } else if (ob instanceof DeviceGroupBean) {
            int groupIndex = (int) view.getTag(R.id.tag_group_index);
            DeviceGroupBean deviceGroupBean = (DeviceGroupBean) ob;
            if (groupIndex <= 1) {
                return false;
            }
            alert = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_delete).
                            setTitle(deviceGroupBean.getGroupName()).setMessage(getString(R.string.string_delete_group))
                    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommonControl.getInstance().deleteDeviceGroup(deviceGroupBean.getId());
                            groupManagerListAdapter.notifyDataSetChanged();
                        }
                    });
        } else {
            return false;
        }
        alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
        return true;
    }

    /**
     * Same tab switch as the notification broadcast, for when this activity receives that action
     * as a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("wl.action.music.MUSIC_SERVICE_NOTIFICATION_CHANGE_MODE".equals(intent.getAction())) {
            int mode = intent.getIntExtra("wl.extra.music.service.notification.change.mode", currentMode);
            switchToMode(mode);
        }
    }


    /**
     * Manual refresh: drops scan entries that aren't connecting, stops the current scan, and
     * restarts the loop after 500 ms with arg2 = 1 so disconnected recent entries are cleared too.
     * A permission check broadcast follows.
     */
    @Override
    public boolean onRefreshClick(int groupIndex) {
        synchronized (scanList) {
            clearScanList();
            groupManagerListAdapter.notifyDataSetChanged();
        }

        handler.removeMessages(102);
        BluetoothUtil.getInstance().stopScanLEDevice(this);
        Message message = Message.obtain();
        message.what = 102;
        message.arg1 = 0;
        message.arg2 = 1;
        handler.sendMessageDelayed(message, 500);
        PermissionsBroadcastUtils.sendCheckPermissionBroadcast(this);
        return true;
    }

    /**
     * Opens the naming dialog in rename mode, prefilled with the group's current name.
     */
    @Override
    public boolean onRenameClick(int groupIndex) {
        showGroupNameDialog(getString(R.string.string_rename), deviceGroupBeanList.get(groupIndex).getGroupName(), false, groupIndex);
        return false;
    }

    /**
     * Below API 33 this answers PermissionReq requests; from 33 on it handles the platform request
     * with code 1 sent by showPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String targetPermission = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? android.Manifest.permission.ACCESS_FINE_LOCATION : android.Manifest.permission.BLUETOOTH_CONNECT;
            //扫描权限被拒绝
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Only the first result is checked. A denial with no rationale to show means the
                // system won't ask again. If the request held the key permission, the banner is
                // shown and stored, a denial is broadcast, and PermissionReq is skipped.
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, targetPermission);
                if (!showRequestPermission) {
                    boolean parentIsContaining = Arrays.asList(permissions).contains(targetPermission);
                    if (parentIsContaining) {
                        isSetManualOpenPermission = true;
                        llToast.setVisibility(View.VISIBLE);
                        CurrentModeBean.saveBulletin(MainActivity.this, true);
                        PermissionsBroadcastUtils.sendRequestPermissionResultBroadcast(MainActivity.this, false, permissions);
                        return;
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.i("巧克力", "onRequestPermissionsResult: " + Arrays.toString(permissions));
            }
            PermissionReq.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
        }else {
            // On API 33 and up, request code 1 comes from showPermission. A grant of the first
            // permission sends a granted broadcast; a denial of BLUETOOTH_CONNECT shows the banner
            // and sends a denied broadcast.
            if (requestCode == 1) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionsBroadcastUtils.sendRequestPermissionResultBroadcast(MainActivity.this, true, permissions);
                }
                // Returns unless the first permission is BLUETOOTH_CONNECT and it was denied; an
                // empty result also returns.
                if (grantResults.length == 0 || !permissions[0].equals(Manifest.permission.BLUETOOTH_CONNECT)
                        || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                llToast.setVisibility(View.VISIBLE);
                isSetManualOpenPermission = true;
                CurrentModeBean.saveBulletin(MainActivity.this, true);
                CurrentModeBean.isFirstDenyPermission = true;
                PermissionsBroadcastUtils.sendRequestPermissionResultBroadcast(MainActivity.this, false, permissions);
            }
            Log.i("巧克力", "---------------------------------: ");
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The online-music page (5) is no saved mode, so it stays shown on return.
        if (currentMode != 5) switchToMode(CurrentModeBean.getSavedMode(this));
        // Once nothing is denied any more, for example after the user granted access in app
        // settings, the banner is hidden and a check broadcast is sent.
        if (isSetManualOpenPermission && PermissionReq.getDeniedPermissions(this, permissions).size() == 0) {
            isSetManualOpenPermission = false;
            llToast.setVisibility(View.GONE);
            PermissionsBroadcastUtils.sendCheckPermissionBroadcast(this);
        }
    }

    /**
     * Left empty without calling super, so no view or fragment state is saved, and onCreate
     * rebuilds fragments through initFragment.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onScanResult(String name, String address) {
        synchronized (deviceGroupBeanList) {
            boolean needRefresh = false;
            int index = ListUtil.containsDeviceBean(recentList, address);
            // For a confirmed advertise device already in the recent list, the sighting resets its
            // timer, which keeps the watchdog's 8000 ms no-data timeout from marking it idle.
            if (index != -1) {
                DeviceBean temp = recentList.get(index);
                if (temp.getState() != DeviceBean.DEVICE_STATE_IDLE && temp.getState() != DeviceBean.DEVICE_STATE_DISCONNECTED) {
                    Log.w(TAG, "onScanResult: connected device found!!!");
                    if (temp.getState() == DEVICE_STATE_CONNECTED && temp.isConfirmConnected() && temp.getDeviceType() == DeviceBean.DEVICE_TYPE_ADVERTISE) {
                        temp.setTime(0);
                    }
                }
            }
            DeviceBean bean;
            index = ListUtil.containsDeviceBean(scanList, address);
            // A new address is appended as an idle scan entry, while a known one reuses its entry,
            // so its try counter and timer carry over.
            if (index != -1) {
                bean = scanList.get(index);
            } else {
                bean = new DeviceBean(address, name, DeviceBean.DEVICE_STATE_IDLE);
                scanList.add(bean);
                needRefresh = true;
            }
            // Auto-connect follows the stored flag and tries any eligible device while fewer than
            // 8 are counted; otherwise only devices the user tapped are tried.
            if (CurrentModeBean.getAutoConnect(this)) { //(自动连接)
                Log.i(TAG, "1184 走自动连接的逻辑 连接数量为: " + getConnectCount());
                if (getConnectCount() < CONNECTED_MAX_DEVICES_LIMIT) {//(最大连接设备数量)
                    needRefresh = autoConnect(needRefresh, address, bean);
                }

            } else {
                needRefresh = manualConnect(needRefresh, address, bean);
            }
            if (needRefresh) {
                handler.sendEmptyMessage(104);
            }
        }

    }

    /**
     * Finishes this activity when the system locale changes.
     */
    private final BroadcastReceiver localeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                MainActivity.this.finish();
            }
        }
    };

    /**
     * Any switch other than id_sb_yyy is treated as the auto-connect switch. Turning auto-connect
     * on clears both manual sets, so devices the user disconnected become eligible again.
     */
    @Override
    public void onSwitchChange(View sb, boolean newState) {
        if (sb.getId() == R.id.id_sb_yyy) {
            YyyUtil yyyUtil = YyyUtil.getInstance();
            if (newState) {
                yyyUtil.startYyy();
            } else {
                yyyUtil.stopYyy();
            }
        } else {
            if (newState) {//(自动连接)
                manualDisconnectSet.clear();
                manualSets.clear();
            }
            CurrentModeBean.saveAutoConnect(this, newState);
        }
    }


    /**
     * Only onDrawerSlide acts: it decides which copy of each drawer icon is visible while a drawer
     * moves.
     */
    private class SlideBarButtonListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerClosed(View view) {

        }

        @Override
        public void onDrawerOpened(View view) {

        }

        @Override
        public void onDrawerSlide(View view, float slideOffset) {
            // Compares the x position of each *N reference icon with its counterpart. In
            // left-to-right layouts, the manage icon shows once it lies right of its reference,
            // while the setting icon hides under the same condition. In RTL layouts both
            // comparisons flip.
            ivLightManageN.getLocationInWindow(normalLocation);
            ivLightManage.getLocationInWindow(currentLocation);
            if (isRtl(getResources()) ? normalLocation[0] > currentLocation[0] : normalLocation[0] < currentLocation[0]) {
                ivLightManage.setVisibility(View.VISIBLE);
            } else {
                ivLightManage.setVisibility(View.INVISIBLE);
            }
            ivSettingN.getLocationInWindow(normalLocation);
            ivSetting.getLocationInWindow(currentLocation);
            if (isRtl(getResources()) ? normalLocation[0] > currentLocation[0] : normalLocation[0] < currentLocation[0]) {
                ivSetting.setVisibility(View.INVISIBLE);
            } else {
                ivSetting.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }


}
