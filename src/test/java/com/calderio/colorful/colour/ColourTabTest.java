package com.calderio.colorful.colour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calderio.colorful.R;
import com.calderio.colorful.activity.MainActivity;
import com.calderio.colorful.adapter.ColorSelectorAdapter;
import com.calderio.colorful.data.RGBWControl;
import com.calderio.colorful.fragment.ColorChangeFragment;
import com.calderio.colorful.fragment.RGBAdjustDialogFragment;
import com.calderio.colorful.views.RainbowPalette;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ColourTabTest {
    private FragmentActivity activity;
    private ColorChangeFragment tab;
    private RainbowPalette palette;
    private ColorSelectorAdapter presets, custom;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ColorChangeFragment) tab = (ColorChangeFragment) f;
        }
        palette = view(R.id.id_palette);
        presets = view(R.id.id_color_default_select);
        custom = view(R.id.id_color_customized_select);
    }

    private <T extends View> T view(int id) {
        return tab.requireView().findViewById(id);
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tapSlot(ColorSelectorAdapter s, int i) {
        touch(s, MotionEvent.ACTION_DOWN, (i + .5f) * s.getWidth() / 6, 5);
        touch(s, MotionEvent.ACTION_UP, (i + .5f) * s.getWidth() / 6, 5);
    }

    private String shown() {
        return ((TextView) view(R.id.id_tv_r)).getText() + "," + ((TextView) view(R.id.id_tv_g)).getText()
                + "," + ((TextView) view(R.id.id_tv_b)).getText();
    }

    private int icon() {
        return shadowOf(view(R.id.id_change_mode).getBackground()).getCreatedFromResId();
    }

    @Test
    public void paletteTouchShowsColourAndFillsSelectedSlot() {
        float cx = palette.getWidth() / 2f, cy = palette.getHeight() / 2f;
        assertTrue(cx > 20 && cy > 20);
        touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() - 1, cy); // hue 0 at the rim
        assertEquals("255,0,0", shown());
        assertEquals(Color.RED, custom.getSelectColor());
        tapSlot(custom, 2);
        touch(palette, MotionEvent.ACTION_MOVE, 0, cy); // opposite side: cyan
        assertEquals("0,255,255", shown());
        assertEquals(Color.CYAN, custom.getSelectColor());
        tapSlot(custom, 0);
        assertEquals(Color.RED, custom.getSelectColor());
    }

    @Test
    public void modeButtonCyclesModesSlotsPanelAndSwitch() {
        View mode = view(R.id.id_change_mode), panel = view(R.id.id_ll_rgb_adjust), sw = view(R.id.id_sb_rgbw_onoff);
        RGBWControl c = RGBWControl.getsInstance();
        c.setRGBOn(true);
        c.setCCTOn(false);
        mode.performClick();
        assertEquals(RainbowPalette.MODE2, palette.getMode());
        assertEquals(R.drawable.temprature_s, icon());
        mode.performClick();
        assertEquals(RainbowPalette.MODE3, palette.getMode());
        assertEquals(R.drawable.black_s, icon());
        assertEquals(ColorSelectorAdapter.getColor(2, 4), custom.getSelectColor());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        sw.performClick(); // the switch showed CCT off, so a tap turns it on
        assertTrue(c.isCCTOn());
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
    public void slotsSwitchModeAndReturnToLastRgbMode() {
        view(R.id.id_change_mode).performClick(); // MODE2
        tapSlot(custom, 4);
        assertEquals(RainbowPalette.MODE3, palette.getMode());
        tapSlot(presets, 0);
        assertEquals(RainbowPalette.MODE2, palette.getMode());
        assertEquals("255,0,0", shown());
        assertEquals(View.VISIBLE, view(R.id.id_ll_rgb_adjust).getVisibility());
        tapSlot(custom, 5);
        assertEquals(RainbowPalette.MODE4, palette.getMode());
        tapSlot(custom, 1);
        assertEquals(RainbowPalette.MODE2, palette.getMode());
        int c = ColorSelectorAdapter.getColor(2, 1);
        assertEquals(Color.red(c) + "," + Color.green(c) + "," + Color.blue(c), shown());
    }

    @Test
    public void percentEndsAndBrightnessModeNumbers() throws Exception {
        Method percent = ColorChangeFragment.class.getDeclaredMethod("degreeToPercent", double.class);
        Method number = ColorChangeFragment.class.getDeclaredMethod("getPaletteMode");
        percent.setAccessible(true);
        number.setAccessible(true);
        assertEquals(0, (int) (double) percent.invoke(tab, 0.0));
        assertEquals(100, (int) (double) percent.invoke(tab, 2 * Math.PI - 1e-9));
        assertEquals(50, (int) (double) percent.invoke(tab, Math.PI));
        int[] expected = {1, 1, 3, 2};
        for (int m = 0; m < 4; m++) {
            assertEquals(m + 1, palette.getMode());
            assertEquals(expected[m], number.invoke(tab));
            view(R.id.id_change_mode).performClick();
        }
    }

    private AlertDialog openDialog() {
        view(R.id.id_ll_rgb_adjust).performClick();
        view(R.id.id_ll_rgb_adjust).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        RGBAdjustDialogFragment d = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RGBAdjustDialogFragment) { d = (RGBAdjustDialogFragment) f; n++; }
        }
        assertEquals(1, n);
        return (AlertDialog) d.requireDialog();
    }

    @Test
    public void rgbDialogRefusesOutOfRangeAppliesOkAndCancels() {
        AlertDialog d = openDialog();
        EditText r = d.findViewById(R.id.id_et_r), g = d.findViewById(R.id.id_et_g), b = d.findViewById(R.id.id_et_b);
        assertEquals(shown(), r.getText() + "," + g.getText() + "," + b.getText());
        String before = shown();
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
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals("0,128,255", shown());
        assertEquals(Color.rgb(0, 128, 255), custom.getSelectColor());
        d = openDialog();
        ((EditText) d.findViewById(R.id.id_et_r)).setText("9");
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d = openDialog(); // cancel released the dialog, so it opens again
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0,128,255", shown());
        openDialog();
    }
}
