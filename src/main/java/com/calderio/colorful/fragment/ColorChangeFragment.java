/*
 * Drives a light-control screen: a colour wheel, two colour selectors, brightness and speed bars,
 * a mode button and an on/off control, each turned into BluetoothUtil commands for the addresses
 * CommonControl reports as selected. The palette's current mode (MODE1 to MODE4) is the state
 * every handler reads. It decides which command is sent, which customized-selector slot mirrors
 * the colour, and which RGBWControl on/off flag the switch shows. Wheel moves and selector taps
 * both end in sendColor, while the mode button cycles MODE1, MODE2, MODE3, MODE4 and back to
 * MODE1. onCreateView binds every view and listener, so it must run before any handler.
 */
package com.calderio.colorful.fragment;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calderio.colorful.R;
import com.calderio.colorful.adapter.ColorSelectorAdapter;
import com.calderio.colorful.beans.CurrentModeBean;
import com.calderio.colorful.constants.Permissions;
import com.calderio.colorful.data.CommonControl;
import com.calderio.colorful.data.RGBWControl;
import com.calderio.colorful.permission.PermissionReq;
import com.calderio.colorful.utils.BluetoothUtil;
import com.calderio.colorful.utils.ListUtil;
import com.calderio.colorful.utils.PermissionsBroadcastUtils;
import com.calderio.colorful.views.ColorSelector;
import com.calderio.colorful.views.RainbowPalette;
import com.calderio.colorful.views.SwitchButton;

import java.util.List;

/**
 * Acts as the listener for every control it hosts: the palette, both selectors, the seek bars, the
 * clicks, the switch button and the RGB input dialog.
 */
public class ColorChangeFragment extends Fragment implements RainbowPalette.OnColorChangedListener,
        ColorSelector.OnSelectListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, SwitchButton.OnSwitchListener, RGBAdjustDialogFragment.OnExitListener {
    private final static String TAG = "ColorChangeFragment";
    private ColorSelectorAdapter colorDefault; // 默认颜色选择器
    private ColorSelectorAdapter colorCustomized; // 自定义颜色选择器
    private RainbowPalette palette; // 调色盘
    /**
     * Only updated when a customized-selector position other than 4 or 5 is chosen, so it
     * remembers the last plain colour slot to restore after leaving MODE3 or MODE4.
     */
    private int lastSelect; // 记录最后一次选择了自定义预设颜色选择器的哪个颜色
    private ImageButton changeMode; // 工作模式切换
    /**
     * Only ever set to MODE1 or MODE2, in onCreateView and in onClick. onSelect uses it to return
     * from MODE3 or MODE4 to the colour mode last used.
     */
    private int lastPalette;// 记录最后一次选择了工作模式的哪个模式
    private SeekBar colorChangeSeekBar;  // 亮度调节条
    private SwitchButton rgbwSwitchButton; // 开关灯
    private View rgbAdjustView; // RGB精准调节区域
    private TextView rView; // R
    private TextView gView; // G
    private TextView bView; // B
    /**
     * Drives only the image-style on/off control. The SwitchButton reports its own status through
     * onSwitchChange.
     */
    private boolean isSwitchOnOff = true; // 记录当前的开关灯状态: false - 关闭，true - 打开
    private ImageView rgbwOnOff; // 开关灯图标
    private ImageView ivReduce;
    private ImageView ivAdd;
     /**
      * Non-null while the RGB input dialog is open, so a second tap cannot show another one.
      * onCancel and onOK set it back to null.
      */
     RGBAdjustDialogFragment dialogFragment;// RGB精准调节手动输入
    /**
     * Picked once, at construction, by SDK level: below Android 12 (S) one permission set is used,
     * and from S on the other.
     */
    private final String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? Permissions.BLUETOOTH_MODE : Permissions.BLUETOOTH_MODE_12;

    private LinearLayout llSpeedView;
    private LinearLayout llLightnessView;
    private View lineView;

    private RadioGroup rgLaserMode;

    /**
     * Maps a wheel angle in radians onto 0 to 100, clamping above 6.26 and below 0.01. For
     * example, degree 3.14 gives (3.13 × 100) / 6.25 = 50.08, which callers cast to 50.
     */
    private double degreeToPercent(double degree) {
        return degree > 6.26 ? 100 : (degree < 0.01 ? 0 : (degree - 0.01) * 100 / 6.25);
    }

    /**
     * RGB指示值变化.
     *
     * @param color Color值
     */
    private void changeAdjustIndicator(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        rView.setBackgroundColor(Color.rgb(r, 0, 0));
        gView.setBackgroundColor(Color.rgb(0, g, 0));
        bView.setBackgroundColor(Color.rgb(0, 0, b));
        rView.setText(String.valueOf(r));
        gView.setText(String.valueOf(g));
        bView.setText(String.valueOf(b));
    }

    /**
     * 改变颜色选择器颜色.
     *
     * @param color  颜色
     * @param mode   工作模式
     * @param degree 角度（弧度制）
     */
    private void changeColorSelector(int color, int mode, double degree, Point p) {
        // In MODE1 and MODE2 the colour goes into the currently selected slot. MODE3 always writes
        // slot 4 and MODE4 slot 5, the same positions onSelect maps back to those modes.
        if (mode == RainbowPalette.MODE1 || mode == RainbowPalette.MODE2) {
            colorCustomized.setSelectColor(color, degree, p);
        } else if (mode == RainbowPalette.MODE3) {
            colorCustomized.setColor(4, color, degree, p);
        } else if (mode == RainbowPalette.MODE4) {
            colorCustomized.setColor(5, color, degree, p);
        }
    }

    /**
     * 更改工作模式.
     *
     * @param mode 工作模式
     */
    private void changePaletteMode(int mode) {
        // Each recognised mode sets the palette and the mode button's icon. A value matching none
        // of them changes neither, but the switch is still resynced below.
        if (mode == RainbowPalette.MODE1) {
            palette.setMode(RainbowPalette.MODE1);
            changeMode.setBackgroundResource(R.drawable.ic_small_wheel);
        } else if (mode == RainbowPalette.MODE2) {
            palette.setMode(RainbowPalette.MODE2);

            if (TextUtils.equals("duoCoStrip", "astronautLamp")){
                changeMode.setBackgroundResource(R.drawable.green_s);
            } else {
                changeMode.setBackgroundResource(R.drawable.temprature_s);
            }
        } else if (mode == RainbowPalette.MODE3) {
            palette.setMode(RainbowPalette.MODE3);
            changeMode.setBackgroundResource(R.drawable.black_s);
        } else if (mode == RainbowPalette.MODE4) {
            palette.setMode(RainbowPalette.MODE4);
            changeMode.setBackgroundResource(R.drawable.ic_colorwheel);
        }
        // Run after every mode change so the switch shows the on/off flag of the newly active
        // channel rather than the old one.
        changeRGBWSwitchButtonStatus();
    }

    /**
     * Reads the RGBWControl flag matching the palette mode: W for MODE4, CCT for MODE3, RGB for
     * anything else.
     */
    private void changeRGBWSwitchButtonStatus() {
        boolean isOn;
        int mode = palette.getMode();
        if (mode == RainbowPalette.MODE4) {
            isOn = RGBWControl.getsInstance().isWOn();
        } else if (mode == RainbowPalette.MODE3) {
            isOn = RGBWControl.getsInstance().isCCTOn();
        } else {
            isOn = RGBWControl.getsInstance().isRGBOn();
        }
        if (isOn) {
            rgbwSwitchButton.openButton();
        } else {
            rgbwSwitchButton.closeButton();
        }
    }

    /**
     * Turns the palette mode into the mode code sent with brightness commands: 1 for MODE1, MODE2
     * and any unknown mode, 3 or 4 for MODE3 depending on the string check, and 2 for MODE4.
     */
    private int getPaletteMode() {
        int mode = 1;
        int paletteMode = palette.getMode();
        if (paletteMode == RainbowPalette.MODE1
                || paletteMode == RainbowPalette.MODE2) {
            mode = 1; // 彩灯
        } else if (paletteMode == RainbowPalette.MODE3) {
            if (TextUtils.equals("duoCoStrip", "astronautLamp")){
                mode = 4; // 激光灯
            } else {
                mode = 3; // 冷暖
            }
        } else if (paletteMode == RainbowPalette.MODE4) {
            mode = 2; // 白灯
        }
        return mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_change, container, false);
        // 初始化颜色选择器
        colorDefault = view.findViewById(R.id.id_color_default_select);
        colorCustomized = view.findViewById(R.id.id_color_customized_select);
        // Slot 0 and MODE1 are the starting values that onSelect and onClick fall back to before
        // the user picks anything.
        lastSelect = 0; // 默认当前最后一次选择了自定义控件的序号为0
        lastPalette = RainbowPalette.MODE1; // 默认当前最后一次选择工作模式为MODE1
        // 初始化调色盘
        palette = view.findViewById(R.id.id_palette);
        palette.setOnChangeListener(this);
        // 初始化工作模式切换
        changeMode = view.findViewById(R.id.id_change_mode);
        changeMode.setOnClickListener(this);
        // 初始化RGB精准调节
        rgbAdjustView = view.findViewById(R.id.id_ll_rgb_adjust);
        rgbAdjustView.setOnClickListener(this);
        // 激光灯速度切换
        llSpeedView = view.findViewById(R.id.id_ll_speed_view);
        llLightnessView = view.findViewById(R.id.id_ll_lightness_view);
        SeekBar speedChangeBar = view.findViewById(R.id.id_sb_speed_change);
        speedChangeBar.setOnSeekBarChangeListener(this);
        lineView = view.findViewById(R.id.line_view);
        lineView.setVisibility(TextUtils.equals("duoCoStrip", "astronautLamp") ? View.GONE : View.VISIBLE);

        rgLaserMode = view.findViewById(R.id.id_rg_laser_mode);
        // Checking the first laser radio button sends mode 1, and any other checked id sends mode
        // 2.
        rgLaserMode.setOnCheckedChangeListener((group, checkedId) -> {
            int mode = checkedId == R.id.id_rb_laser_mode1 ? 1 : 2;
            BluetoothUtil.getInstance().sendLaserMode(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), mode, false);
        });

        ivReduce = view.findViewById(R.id.id_iv_reduce);
        ivAdd = view.findViewById(R.id.id_iv_add);

        ivReduce.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        colorDefault.setOnSelectListener(this);
        colorCustomized.setOnSelectListener(this);
        // 获取RGB对应的值
        rView = view.findViewById(R.id.id_tv_r);
        gView = view.findViewById(R.id.id_tv_g);
        bView = view.findViewById(R.id.id_tv_b);
//        设置默认颜色值
        int color = ColorSelectorAdapter.getColor(2, 0);
        rView.setText(String.valueOf(Color.red(color)));
        gView.setText(String.valueOf(Color.green(color)));
        bView.setText(String.valueOf(Color.blue(color)));
        // 开关灯
        rgbwSwitchButton = view.findViewById(R.id.id_sb_rgbw_onoff);
        rgbwSwitchButton.setOnSwitchListener(this);
        rgbwOnOff = view.findViewById(R.id.id_ib_rgbw_onoff);
        rgbwOnOff.setOnClickListener(this);
        // The switch button and the image toggle are shown as mutually exclusive, based on the
        // same string comparison.
        rgbwSwitchButton.setVisibility(TextUtils.equals("duoCoStrip", "winunite") ? View.GONE : View.VISIBLE); // switchButton
        rgbwOnOff.setVisibility(TextUtils.equals("duoCoStrip", "winunite") ? View.VISIBLE : View.GONE); // ImageView
        // 初始化亮度
        colorChangeSeekBar = view.findViewById(R.id.id_sb_brightness_change);
        colorChangeSeekBar.setOnSeekBarChangeListener(this);
        // 初始化进度与当前开关状态
        palette.setMode(RainbowPalette.MODE1); // 默认为MODE1
        BluetoothUtil.getInstance().sendBrightnessChange(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), colorChangeSeekBar.getProgress(), getPaletteMode(), false);
        return view;
    }


    /**
     * 检测权限动态申请.
     */
    private void checkPermission() {
        // Returns when the fragment is detached, because both permission helpers need a Context.
        if (getContext() == null) {
            return;
        }
        List<String> denyLists = PermissionReq.getDeniedPermissions(getContext(), permissions);
        // Broadcasts a permission check only if at least one permission is still denied and
        // CurrentModeBean's first-deny flag is not set.
        if (denyLists.size() != 0) {
            if (!CurrentModeBean.isFirstDenyPermission) {
                PermissionsBroadcastUtils.sendCheckPermissionBroadcast(getContext());
            }
        }
    }

    @Override
    public void onColorChanged(int color, Point p, double degree) {
        checkPermission();
        changeAdjustIndicator(color);
        changeColorSelector(color, palette.getMode(), degree, p);
        sendColor(color, degree, palette.getMode(), true);
        Log.v(TAG, "Color=" + Integer.toHexString(color) + " degree=" + degree);
    }

    /**
     * Chooses the command from paletteMode rather than palette.getMode(), because onSelect passes
     * the mode it is switching to. MODE1 and MODE2 send RGB. MODE3 and MODE4 convert the angle to
     * a percentage and fall back to RGB when no device of the needed kind is connected.
     */
    private void sendColor(int color, double degree, int paletteMode, boolean isSend) {
        int percentDegree = (int) degreeToPercent(degree);
        if (paletteMode == RainbowPalette.MODE1
                || paletteMode == RainbowPalette.MODE2) {
            // RGB
            BluetoothUtil.getInstance().sendColor(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), color, isSend);
        } else if (paletteMode == RainbowPalette.MODE3) {
            if (TextUtils.equals("duoCoStrip", "astronautLamp")){
                BluetoothUtil.getInstance().sendBrightnessChange(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), percentDegree, getPaletteMode(), true);
            } else {
                // 冷暖
                if (ListUtil.isContainsCCTDevice(CommonControl.getInstance().getConnectedDeviceNameList())) {
                    // Cold and warm levels add up to 100. For example, degree 1.26 gives (1.25 ×
                    // 100) / 6.25 = 20, so 80 and 20 are sent.
                    BluetoothUtil.getInstance().sendColorTemperature(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), 100 - percentDegree, percentDegree, isSend);
                } else {
                    // 没有冷暖设备时按RGB发送
                    BluetoothUtil.getInstance().sendColor(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), color, isSend);
                }
            }
        } else if (paletteMode == RainbowPalette.MODE4) {
            // 单色
            if (TextUtils.equals("duoCoStrip", "astronautLamp")){
                // 激光灯发送亮度
                BluetoothUtil.getInstance().sendLaser(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), percentDegree, isSend);
            } else {
                // Sends the angle's 0 to 100 percentage as the single-colour level, for example 50
                // for degree 3.14.
                if (ListUtil.isContainsWDevice(CommonControl.getInstance().getConnectedDeviceNameList())) {
                    BluetoothUtil.getInstance().sendSingleColor(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), percentDegree, isSend);
                } else {
                    // 没有单色设备时按RGB发送
                    BluetoothUtil.getInstance().sendColor(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), color, isSend);
                }
            }
        }
    }

    @Override
    public boolean onSelect(View view, int position) {
        checkPermission();
        int paletteMode = palette.getMode(); // 调色盘工作模式
        int mode = -1; // 需要切换到的调色盘工作模式，-1表示不切换
        ColorSelectorAdapter colorSelector = (ColorSelectorAdapter) view; // 颜色选择器
        // Within the selector whose colour type is 2, positions 4 and 5 stand for MODE3 and MODE4.
        // Any other position returns MODE3 or MODE4 to lastPalette and becomes the new lastSelect.
        if (colorSelector.getColorType() == 2) {
            if (position == 4) {
                if (paletteMode != RainbowPalette.MODE3)  // 冷暖
                    mode = RainbowPalette.MODE3;
            } else if (position == 5) {
                if (paletteMode != RainbowPalette.MODE4) // 单色
                    mode = RainbowPalette.MODE4;
            } else {
                if (paletteMode == RainbowPalette.MODE3 || paletteMode == RainbowPalette.MODE4) {
                    if (lastPalette == RainbowPalette.MODE1)
                        mode = RainbowPalette.MODE1;
                    else if (lastPalette == RainbowPalette.MODE2)
                        mode = RainbowPalette.MODE2;
                    else
                        Log.e(TAG, "onSelect: Unknown mode.");
                }
                lastSelect = position;
            }
        } else {
            // A tap on the other selector also leaves MODE3 and MODE4. It re-marks lastSelect on
            // the customized selector without a hint, so both selectors agree on the active colour
            // slot.
            if (paletteMode == RainbowPalette.MODE3 || paletteMode == RainbowPalette.MODE4) {
                if (lastPalette == RainbowPalette.MODE1)
                    mode = RainbowPalette.MODE1;
                else if (lastPalette == RainbowPalette.MODE2)
                    mode = RainbowPalette.MODE2;
                else
                    Log.e(TAG, "onSelect: Unknown mode.");
            }
            // Runs after the mode is chosen, so the customized selector's remembered slot is
            // marked whatever the current mode is.
            colorCustomized.setSelectWithoutHint(lastSelect);
        }
        if (mode != -1) {
            // paletteMode is updated so the send and the visibility rules below act on the new
            // mode, not the one before the tap.
            paletteMode = mode;
            changePaletteMode(mode);
        }

        int color = colorSelector.getSelectColor();
        // Taken from the tapped selector after any mode change, so a MODE3 or MODE4 slot supplies
        // its stored angle for the percentage conversion.
        double degree = colorSelector.getCustomizedDegree(position);

//        发送指令
        sendColor(color, degree, paletteMode, true);

        // The RGB adjust area is shown only in the colour modes. The laser rows follow the same
        // split when the string check holds.
        if (paletteMode == RainbowPalette.MODE1 || paletteMode == RainbowPalette.MODE2) {
            changeAdjustIndicator(color);
            rgbAdjustView.setVisibility(View.VISIBLE);
            if (TextUtils.equals("duoCoStrip", "astronautLamp")) {
                rgLaserMode.setVisibility(View.INVISIBLE);
                llSpeedView.setVisibility(View.INVISIBLE);
                llLightnessView.setVisibility(View.VISIBLE);
            }
        } else {
            rgbAdjustView.setVisibility(View.INVISIBLE);
            //        激光灯
            if (TextUtils.equals("duoCoStrip", "astronautLamp")) {
                if (paletteMode == RainbowPalette.MODE3) {
                    rgLaserMode.setVisibility(View.VISIBLE);
                    llSpeedView.setVisibility(View.VISIBLE);
                } else {
                    rgLaserMode.setVisibility(View.INVISIBLE);
                    llSpeedView.setVisibility(View.INVISIBLE);
                }
                llLightnessView.setVisibility(View.INVISIBLE);
            }
        }

        return true;
    }

    /**
     * Left empty, so dragging a bar sends nothing until the touch ends. Programmatic setProgress
     * calls also send nothing through here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        checkPermission();
        int id = seekBar.getId();
        if (id == R.id.id_sb_speed_change) {
            // 激光速度变化:只在Touch结束后才修改
            BluetoothUtil.getInstance().sendLaserSpeed(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), seekBar.getProgress(), true);
        } else {
            // 亮度变化:只在Touch结束后才修改
            int paletteMode = palette.getMode();
            // This local code differs from getPaletteMode only for MODE3 (4 instead of 3), and it
            // is replaced by getPaletteMode whenever the string check fails.
            int mode = 1;
            if (paletteMode == RainbowPalette.MODE1 || paletteMode == RainbowPalette.MODE2) {
                // RGB、R...G...B
                mode = 1;
            } else if (paletteMode == RainbowPalette.MODE3) {
                // CCT Mode
                mode = 4;
            } else if (paletteMode == RainbowPalette.MODE4) {
                // W Mode
                mode = 2;
            }
            if (!TextUtils.equals("duoCoStrip", "astronautLamp")) {
                mode = getPaletteMode();
            }
            BluetoothUtil.getInstance().sendBrightnessChange(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), seekBar.getProgress(), mode, true);
        }
    }

    @Override
    public void onSwitchChange(View view, boolean status) {
        switchOnOff(status);
    }

    /**
     * Updates the RGBWControl flags and picks a mode code, then sends all three flags together.
     * When a device kind for a channel is missing, its flag is set along with the active one so
     * that hardware follows too. Mode 0 appears only when neither CCT nor W devices are connected.
     */
    private void switchOnOff(boolean status) {
        checkPermission();
        int mode = 1;
        int paletteMode = palette.getMode();
        List<String> deviceNameList = CommonControl.getInstance().getConnectedDeviceNameList();
        boolean isHaveCDevice = ListUtil.isContainsCCTDevice(deviceNameList);
        boolean isHaveWDevice = ListUtil.isContainsWDevice(deviceNameList);
        // 配合颜色指令，减少指令发送
        if (paletteMode == RainbowPalette.MODE4) {
            // W Mode
            RGBWControl.getsInstance().setWOn(status);
            // With W devices, only W changes and mode 2 is sent. Without them RGB follows, and if
            // CCT devices are also missing, CCT follows and mode 0 is sent.
            if (isHaveWDevice) {
                mode = 2;
            } else {
                // 没有单色则设置全部状态
                RGBWControl.getsInstance().setRGBOn(status);
                if (isHaveCDevice) {
                    mode = 1;
                } else {
                    RGBWControl.getsInstance().setCCTOn(status);
                    mode = 0;
                }
            }
        } else if (paletteMode == RainbowPalette.MODE3) {
            RGBWControl.getsInstance().setCCTOn(status);
            // CCT Mode
            if (isHaveCDevice) {
                if (TextUtils.equals("duoCoStrip", "astronautLamp")) {
                    mode = 4;
                } else {
                    mode = 3;
                }
            } else {
                if (TextUtils.equals("duoCoStrip", "astronautLamp")) {
                    // 激光灯
                    RGBWControl.getsInstance().setCCTOn(status);
                } else {
                    RGBWControl.getsInstance().setRGBOn(status);
                }
                // If W devices are present and the string check fails, mode stays at its starting
                // value of 1.
                if (isHaveWDevice) {
                    // 激光灯
                    if (TextUtils.equals("duoCoStrip", "astronautLamp")) {
                        mode = 4;
                    }
                } else {
                    RGBWControl.getsInstance().setWOn(status);
                    mode = 0;
                }
            }
        } else {
            // In colour modes RGB always changes, and CCT and W change only when no device of that
            // kind is connected. For example, with CCT devices but no W devices, RGB and W are
            // set, CCT keeps its value, and mode 1 is sent.
            RGBWControl.getsInstance().setRGBOn(status);
            if (!isHaveCDevice) {
                RGBWControl.getsInstance().setCCTOn(status);
            }
            if (!isHaveWDevice) {
                RGBWControl.getsInstance().setWOn(status);
            }
            if (isHaveCDevice || isHaveWDevice) {
                mode = 1;
            } else {
                mode = 0;
            }

        }
        // 发送RGBCW数值
        BluetoothUtil.getInstance().sendRGBWCCTStatus(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), RGBWControl.getsInstance().isRGBOn(), RGBWControl.getsInstance().isWOn(), RGBWControl.getsInstance().isCCTOn(), mode, true);
    }

    @Override
    public void onClick(View v) {
        int paletteMode = palette.getMode();
        int id = v.getId();
        if (id == R.id.id_change_mode) {
            // Cycles MODE1, MODE2, MODE3, MODE4 and back to MODE1. Only the steps into MODE1 and
            // MODE2 update lastPalette, and those steps restore the lastSelect slot.
            if (paletteMode == RainbowPalette.MODE1) {
                lastPalette = RainbowPalette.MODE2;
                changePaletteMode(lastPalette);
                colorCustomized.setSelect(lastSelect);
                rgbAdjustView.setVisibility(View.VISIBLE);
            } else if (paletteMode == RainbowPalette.MODE2) {
                changePaletteMode(RainbowPalette.MODE3);
                // Entering MODE3 or MODE4 selects slot 4 or 5 to match, mirroring the positions
                // onSelect uses.
                colorCustomized.setSelect(4);
                rgbAdjustView.setVisibility(View.INVISIBLE);
                // Returns before the laser rows are touched whenever the string check fails.
                if (!TextUtils.equals("duoCoStrip", "astronautLamp")) return;
                llSpeedView.setVisibility(View.VISIBLE);
                llLightnessView.setVisibility(View.INVISIBLE);
                rgLaserMode.setVisibility(View.VISIBLE);
            } else if (paletteMode == RainbowPalette.MODE3) {
                // 冷暖模式切换到单色模式
                changePaletteMode(RainbowPalette.MODE4);
                colorCustomized.setSelect(5);
                rgbAdjustView.setVisibility(View.INVISIBLE);
                if (TextUtils.equals("duoCoStrip", "astronautLamp")) {
                    llSpeedView.setVisibility(View.INVISIBLE);
                    llLightnessView.setVisibility(View.INVISIBLE);
                    rgLaserMode.setVisibility(View.INVISIBLE);
                }
            } else if (paletteMode == RainbowPalette.MODE4) {
                lastPalette = RainbowPalette.MODE1;
                changePaletteMode(lastPalette);
                colorCustomized.setSelect(lastSelect);
                rgbAdjustView.setVisibility(View.VISIBLE);
                if (!TextUtils.equals("duoCoStrip", "astronautLamp")) return;
                llLightnessView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.id_ll_rgb_adjust) {
            checkPermission();
            // The values from the R, G and B labels pre-fill the dialog. The null check stops a
            // second dialog while one is showing.
            if (dialogFragment == null) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                dialogFragment = RGBAdjustDialogFragment.newInstance(Integer.parseInt(rView.getText().toString()),
                        Integer.parseInt(gView.getText().toString()),
                        Integer.parseInt(bView.getText().toString()));
                dialogFragment.setOnExitListener(this);
                dialogFragment.show(manager, "RGBAdjustDialogFragment");
            }
        } else if (id == R.id.id_iv_reduce) {
            int currentProgress = colorChangeSeekBar.getProgress();
            // Keeps brightness within 0 to 100. setProgress triggers no send, since
            // onProgressChanged is empty, so the new value is sent here directly. For example,
            // progress 40 becomes 39 and 39 is sent.
            if (currentProgress > 0) {
                colorChangeSeekBar.setProgress(currentProgress - 1);
                BluetoothUtil.getInstance().sendBrightnessChange(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), (currentProgress - 1), getPaletteMode(), true);
            }
        } else if (id == R.id.id_iv_add) {
            int currentProgress = colorChangeSeekBar.getProgress();
            if (currentProgress < 100) {
                colorChangeSeekBar.setProgress(currentProgress + 1);
                BluetoothUtil.getInstance().sendBrightnessChange(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), (currentProgress + 1), getPaletteMode(), true);
            }
        } else if (id == R.id.id_ib_rgbw_onoff) {
            // Flips the stored state and its icon first, then sends the new state through the same
            // path as the switch button.
            if (isSwitchOnOff) {
                isSwitchOnOff = false;
                rgbwOnOff.setBackgroundResource(R.drawable.ic_off);
            } else {
                isSwitchOnOff = true;
                rgbwOnOff.setBackgroundResource(R.drawable.ic_on);
            }
            switchOnOff(isSwitchOnOff);
        }
    }

    @Override
    public void onCancel() {
        // Clearing the field lets the next tap on the RGB area open a fresh dialog.
        dialogFragment = null;
    }

    @Override
    public void onOK(int r, int g, int b) {
        int mode = palette.getMode();
        if(mode == RainbowPalette.MODE1 || mode == RainbowPalette.MODE2){
            int color = Color.rgb(r,g,b);
            changeAdjustIndicator(color);
            // Writes the entered colour into the selected customized slot, keeping it in step with
            // the labels and the command sent.
            colorCustomized.setSelectColor(color);
            BluetoothUtil.getInstance().sendColor(getContext(), CommonControl.getInstance().getSelectConnectedAddressList(), color, true);
        }
        dialogFragment = null;
    }
}
