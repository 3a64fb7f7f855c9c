/*
 * Robolectric tests drive the colour tab's ColorChangeFragment inside MainActivity with synthetic
 * touches on the palette, the slot strips, the brightness bar, the mode button, the switch and the
 * RGB dialog. They check the RGB text shown, the selected custom slot colour, the palette mode and
 * the frames the connected devices receive. connect waits for every device to confirm and records
 * a frame baseline. sent returns the sorted new frames since that baseline, and each builds the
 * same sorted list expected from every device, so the order across devices does not matter.
 */
package com.calderio.colorful.colour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calderio.colorful.R;
import com.calderio.colorful.activity.MainActivity;
import com.calderio.colorful.adapter.ColorSelectorAdapter;
import com.calderio.colorful.constants.Permissions;
import com.calderio.colorful.data.RGBWControl;
import com.calderio.colorful.fragment.ColorChangeFragment;
import com.calderio.colorful.fragment.RGBAdjustDialogFragment;
import com.calderio.colorful.standin.LedDeviceStandIn;
import com.calderio.colorful.views.RainbowPalette;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColourTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private ColorChangeFragment tab;
    private RainbowPalette palette;
    private ColorSelectorAdapter presets, custom;
    private LedDeviceStandIn devices;
    private String[] names;
    /**
     * Index into devices.frames() of the first frame not yet returned by sent.
     */
    private int seen;

    @After
    public void close() {
        // Every test opens the activity, so controller is never null here.
        controller.destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The last ColorChangeFragment found wins if there is more than one.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ColorChangeFragment) tab = (ColorChangeFragment) f;
        }
        palette = view(R.id.id_palette);
        presets = view(R.id.id_color_default_select);
        custom = view(R.id.id_color_customized_select);
    }

    private void connect(String... names) throws InterruptedException {
        // With no names, LedDeviceStandIn.DEVICES sets how many confirmations to wait for.
        this.names = names.length == 0 ? LedDeviceStandIn.DEVICES : names;
        shadowOf(app).grantPermissions(Permissions.BLUETOOTH_MODE_12);
        devices = LedDeviceStandIn.start(app, names);
        open();
        assertTrue(devices.awaitConfirmed(this.names.length));
        // Sets the baseline after confirmation, so connection frames never reach sent.
        seen = devices.frames().size();
    }

    /** The frames the devices got since the last call, sorted (advertised ones take 300 ms each). */
    private String sent() {
        // Two seconds of main-looper time lets queued advertised frames go out, about six of them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> all = devices.frames(), got = new ArrayList<>();
        for (String f : all.subList(seen, all.size())) {
            // Drops connected, disconnected and time frames, so only command frames are compared.
            if (!f.matches(".*(connected| time ).*")) got.add(f);
        }
        seen = all.size();
        got.sort(null);
        return got.toString();
    }

    private String each(String... frames) {
        List<String> want = new ArrayList<>();
        for (String n : names) {
            // For example, two names and one frame give two entries such as "BLE-RGB-01 color 255
            // 0 0".
            for (String f : frames) want.add(n + " " + f);
        }
        want.sort(null);
        return want.toString();
    }

    private <T extends View> T view(int id) {
        return tab.requireView().findViewById(id);
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private static void tapSlot(ColorSelectorAdapter s, int i) {
        // The strip is six equal columns, and i+0.5 aims at a column's centre: width 600 and slot
        // 2 give x=250.
        tap(s, (i + .5f) * s.getWidth() / 6, 5);
    }

    private void touchAt(double angle) {
        // Touches a third of the shorter side from the centre. Angle 0 points right and angles
        // grow downward, so a 300x300 palette with angle pi gives (50,150).
        float d = Math.min(palette.getWidth(), palette.getHeight()) / 3f;
        tap(palette, palette.getWidth() / 2f + d * (float) Math.cos(angle), palette.getHeight() / 2f + d * (float) Math.sin(angle));
    }

    private static void slide(SeekBar bar, int progress) {
        int left = bar.getPaddingLeft();
        // Maps a 0–100 progress onto the track between the paddings: width 500 with 20 on each
        // side and progress 50 give x=20+50*460/100=250.
        tap(bar, left + progress * (bar.getWidth() - left - bar.getPaddingRight()) / 100f, bar.getHeight() / 2f);
    }

    private String shown() {
        return ((TextView) view(R.id.id_tv_r)).getText() + "," + ((TextView) view(R.id.id_tv_g)).getText()
                + "," + ((TextView) view(R.id.id_tv_b)).getText();
    }

    private int icon() {
        // Identifies the mode button's icon by the resource id its background drawable came from.
        return shadowOf(view(R.id.id_change_mode).getBackground()).getCreatedFromResId();
    }

    @Test
    public void paletteTouchShowsAndSendsColourAndFillsSelectedSlot() throws Exception {
        connect();
        float cx = palette.getWidth() / 2f, cy = palette.getHeight() / 2f;
        // The palette must have been laid out with a real size for the touch coordinates to mean
        // anything.
        assertTrue(cx > 20 && cy > 20);
        touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() - 1, cy); // hue 0 at the rim
        assertEquals("255,0,0", shown());
        assertEquals(each("color 255 0 0"), sent());
        // Palette colours also go into the selected custom slot, which starts as slot 0.
        assertEquals(Color.RED, custom.getSelectColor());
        tapSlot(custom, 2);
        touch(palette, MotionEvent.ACTION_MOVE, 0, cy); // opposite side: cyan
        assertEquals("0,255,255", shown());
        assertEquals(Color.CYAN, custom.getSelectColor());
        assertEquals(each("color 128 128 255", "color 0 255 255"), sent()); // slot 2's own colour, then the drag's
        tapSlot(custom, 0); // the customised slot sends the colour it was filled with
        assertEquals(Color.RED, custom.getSelectColor());
        assertEquals(each("color 255 0 0"), sent());
    }

    @Test
    public void modeButtonCyclesModesSlotsPanelAndSwitch() {
        open();
        View mode = view(R.id.id_change_mode), panel = view(R.id.id_ll_rgb_adjust), sw = view(R.id.id_sb_rgbw_onoff);
        RGBWControl c = RGBWControl.getsInstance();
        // The switch acts on the shared RGBWControl flags, so they are fixed first to make each
        // tap's result known.
        c.setRGBOn(true);
        c.setCCTOn(false);
        mode.performClick();
        assertEquals(RainbowPalette.MODE2, palette.getMode());
        assertEquals(R.drawable.temprature_s, icon());
        mode.performClick();
        assertEquals(RainbowPalette.MODE3, palette.getMode());
        assertEquals(R.drawable.black_s, icon());
        // MODE3 selects custom slot 4 and MODE4 slot 5, and both hide the RGB panel; MODE1 returns
        // to slot 0 and shows it again.
        assertEquals(ColorSelectorAdapter.getColor(2, 4), custom.getSelectColor());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        sw.performClick(); // the switch showed CCT off, so a tap turns it on
        assertTrue(c.isCCTOn());
        // W is cleared before MODE4 so the switch tap there must turn it on.
        c.setWOn(false);
        mode.performClick();
        assertEquals(RainbowPalette.MODE4, palette.getMode());
        assertEquals(R.drawable.ic_colorwheel, icon());
        assertEquals(ColorSelectorAdapter.getColor(2, 5), custom.getSelectColor());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        sw.performClick();
        assertTrue(c.isWOn());
        mode.performClick();
        assertEquals(RainbowPalette.MODE1, palette.getMode());
        assertEquals(R.drawable.ic_small_wheel, icon());
        assertEquals(ColorSelectorAdapter.getColor(2, 0), custom.getSelectColor());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void slotsSendTheirColourSwitchModeAndReturnToLastRgbMode() throws Exception {
        connect("BLE-RGB-01"); // no CCT or W device: slots 4 and 5 send RGB
        view(R.id.id_change_mode).performClick(); // MODE2
        // A slot-4 tap moves the palette to MODE3, and with no CCT device it sends that slot's RGB
        // colour.
        tapSlot(custom, 4);
        assertEquals(RainbowPalette.MODE3, palette.getMode());
        assertEquals(each("color 255 160 64"), sent());
        // A preset puts the palette back in MODE2, the RGB mode last used, and shows the panel
        // again.
        tapSlot(presets, 0);
        assertEquals(RainbowPalette.MODE2, palette.getMode());
        assertEquals("255,0,0", shown());
        assertEquals(each("color 255 0 0"), sent());
        assertEquals(View.VISIBLE, view(R.id.id_ll_rgb_adjust).getVisibility());
        tapSlot(custom, 5);
        assertEquals(RainbowPalette.MODE4, palette.getMode());
        assertEquals(each("color 255 255 255"), sent());
        // Custom slot 1 also returns to MODE2 and shows and sends its stored colour.
        tapSlot(custom, 1);
        assertEquals(RainbowPalette.MODE2, palette.getMode());
        int c = ColorSelectorAdapter.getColor(2, 1);
        assertEquals(Color.red(c) + "," + Color.green(c) + "," + Color.blue(c), shown());
        assertEquals(each("color " + Color.red(c) + " " + Color.green(c) + " " + Color.blue(c)), sent());
    }

    @Test
    public void cctAndWSlotsAndRingAnglesSendPercents() throws Exception {
        connect();
        // Choosing slot 4 sends one frame itself, so three touches give four frames; each frame's
        // two values add up to 100.
        tapSlot(custom, 4);
        assertEquals(RainbowPalette.MODE3, palette.getMode());
        // The ring is cut at angle 0, so angles a hair either side of it give the opposite ends,
        // 100/0 and 0/100.
        touchAt(-1e-3); // just short of 2 pi
        touchAt(Math.PI); // a mid angle keeps its exact percent: 50, not one of 7 levels
        touchAt(1e-3);
        assertEquals(each("cct 100 0", "cct 0 100", "cct 50 50", "cct 100 0"), sent());
        // The W ring works the same way, as one value: slot 5 plus two touches give three frames.
        tapSlot(custom, 5);
        assertEquals(RainbowPalette.MODE4, palette.getMode());
        touchAt(1e-3);
        touchAt(-1e-3);
        assertEquals(each("single 100", "single 0", "single 100"), sent());
    }

    @Test
    public void brightnessBarMinusAndPlusSendWithModeNumber() throws Exception {
        connect();
        SeekBar bar = view(R.id.id_sb_brightness_change);
        View minus = view(R.id.id_iv_reduce), plus = view(R.id.id_iv_add), mode = view(R.id.id_change_mode);
        slide(bar, 0);
        // The trailing number is the palette mode: MODE1 and MODE2 send 1, MODE3 sends 3 and MODE4
        // sends 2. The minus button at 0 and the plus button at 100 send nothing.
        minus.performClick(); // nothing below 0
        plus.performClick();
        assertEquals(each("brightness 0 1", "brightness 1 1"), sent());
        mode.performClick(); // MODE2
        slide(bar, 100);
        plus.performClick(); // nothing above 100
        minus.performClick();
        assertEquals(each("brightness 100 1", "brightness 99 1"), sent());
        mode.performClick(); // MODE3
        slide(bar, 50);
        assertEquals(each("brightness 50 3"), sent());
        mode.performClick(); // MODE4
        minus.performClick();
        assertEquals(each("brightness 49 2"), sent());
    }

    @Test
    public void switchSendsStatusFlagsAndModeNumber() throws Exception {
        // All three channels are on before the activity opens, so the first switch tap has a known
        // starting point.
        RGBWControl c = RGBWControl.getsInstance();
        c.setRGBOn(true);
        c.setWOn(true);
        c.setCCTOn(true);
        connect("BLE-RGB-01", "BLE-RGBCCT-02"); // CCT but no W device
        View sw = view(R.id.id_sb_rgbw_onoff), mode = view(R.id.id_change_mode);
        sw.performClick(); // RGB off; W follows as no device has it
        assertEquals(each("status 0 0 1 1"), sent());
        mode.performClick();
        mode.performClick(); // MODE3: the switch shows CCT on
        sw.performClick();
        assertEquals(each("status 0 0 0 3"), sent());
        mode.performClick(); // MODE4: W is off; turning it on turns RGB on too
        sw.performClick();
        assertEquals(each("status 1 1 0 1"), sent());
    }

    private AlertDialog openDialog() {
        // Two quick clicks must still leave exactly one dialog fragment, which the count below
        // asserts.
        view(R.id.id_ll_rgb_adjust).performClick();
        view(R.id.id_ll_rgb_adjust).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        RGBAdjustDialogFragment d = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof RGBAdjustDialogFragment) { d = (RGBAdjustDialogFragment) f; n++; }
        }
        assertEquals(1, n);
        return (AlertDialog) d.requireDialog();
    }

    @Test
    public void rgbDialogRefusesOutOfRangeAppliesOkAndCancels() {
        open();
        AlertDialog d = openDialog();
        EditText r = d.findViewById(R.id.id_et_r), g = d.findViewById(R.id.id_et_g), b = d.findViewById(R.id.id_et_b);
        // The dialog opens filled with the values currently shown.
        assertEquals(shown(), r.getText() + "," + g.getText() + "," + b.getText());
        String before = shown();
        // Both 256 and an empty field are refused: the dialog stays open, the green field gets an
        // error and the shown colour is unchanged.
        for (String bad : new String[]{"256", ""}) {
            g.setText(bad);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(d.isShowing());
            assertNotNull(g.getError());
            assertEquals(before, shown());
        }
        r.setText("0");
        g.setText("128");
        b.setText("255");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismissal is posted, so the looper must run before isShowing turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals("0,128,255", shown());
        // OK also writes the colour into the selected custom slot.
        assertEquals(Color.rgb(0, 128, 255), custom.getSelectColor());
        d = openDialog();
        ((EditText) d.findViewById(R.id.id_et_r)).setText("9");
        // The negative button throws away the typed 9; the shown colour stays 0,128,255.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d = openDialog(); // cancel released the dialog, so it opens again
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0,128,255", shown());
        openDialog();
    }
}
