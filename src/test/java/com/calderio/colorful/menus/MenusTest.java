/*
 * Robolectric tests that drive MainActivity through its tabs, drawers, menu rows and dialogs, and
 * through the screens its rows start. Tests that need devices call connected(). It grants the
 * Bluetooth permissions and starts LedDeviceStandIn before building the activity, and allGot later
 * reads that object's frame log. Each MainActivity made by launch() is kept in opened and
 * destroyed after the test, while screens made by open() are not. Tab taps are spaced by real
 * sleeps because taps that come too close together are dropped.
 */
package com.calderio.colorful.menus;

import static com.calderio.colorful.standin.LedDeviceStandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.calderio.colorful.R;
import com.calderio.colorful.activity.*;
import com.calderio.colorful.beans.CurrentModeBean;
import com.calderio.colorful.constants.Permissions;
import com.calderio.colorful.fragment.*;
import com.calderio.colorful.standin.LedDeviceStandIn;
import com.calderio.colorful.utils.YyyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * Holds the controllers from launch() so close() can destroy them; one test may build several
     * MainActivity instances, as the tab test builds three.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();
    private LedDeviceStandIn leds;

    @After
    public void close() {
        opened.forEach(ActivityController::destroy);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; idle(0) runs only
     * tasks already due, such as posted fragment transactions.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        return c;
    }

    private MainActivity start() {
        return launch().get();
    }

    private MainActivity connected() throws InterruptedException {
        // The permissions are granted and the devices started before start() builds the activity,
        // because LedDeviceStandIn must exist before the activity does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.BLUETOOTH_MODE_12);
        leds = LedDeviceStandIn.start(RuntimeEnvironment.getApplication());
        MainActivity a = start();
        allGot(" time ", 1); // connections confirmed
        return a;
    }

    // each device of the selected group (recent: all three) got the frame the given number of times
    private void allGot(String frame, long times) throws InterruptedException {
        // A frame counts for device d when it starts with d followed by the text, e.g. "BLE-RGB-01
        // color 255 0 0" matches " color " for BLE-RGB-01. The count must equal times exactly, so
        // a device that got the frame too often keeps runUntil looping until its 10 s run out. The
        // assertion then fails with the frame text as its message.
        assertTrue(frame, runUntil(() -> Arrays.stream(DEVICES).allMatch(
                d -> leds.frames().stream().filter(f -> f.startsWith(d + frame)).count() == times), 10000));
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so tests compare drawables
     * by id rather than by pixels.
     */
    private static int res(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static int skin(Activity a) {
        return shadowOf(a.findViewById(R.id.id_ll_con).getBackground()).getCreatedFromResId();
    }

    private static Fragment shown(MainActivity a) {
        // Pending fragment transactions run first, so a tab switch made just before is seen here;
        // the first fragment not hidden wins, and null means all are hidden.
        idle(0);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f;
        }
        return null;
    }

    private static <T extends Activity> T open(MainActivity a, int row, Class<T> screen) {
        // The row goes to the activity's onClick directly. The started intent must target screen,
        // and that screen is then built from it.
        a.onClick(a.findViewById(row));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static Intent changeMode(int mode) {
        // Mode 3 selects StreamingFragment and mode 4 TimingFragment, as the tab test shows; the
        // same intent works as a local broadcast and as a new intent.
        return new Intent("wl.action.music.MUSIC_SERVICE_NOTIFICATION_CHANGE_MODE").putExtra("wl.extra.music.service.notification.change.mode", mode);
    }

    @Test
    public void tabsShowMarkAndRememberTheirPage() throws Exception {
        MainActivity a = start();
        assertTrue(shown(a) instanceof ColorChangeFragment);
        assertEquals(View.GONE, a.findViewById(R.id.id_ll_l_music).getVisibility());
        // Each tab change is preceded by 250 ms of real sleep, longer than the 200 ms gap below
        // which a tap is dropped, so every counted tap here is a spaced one.
        Thread.sleep(250);
        a.findViewById(R.id.id_ll_mode).performClick();
        a.findViewById(R.id.id_ll_timing).performClick(); // within 200 ms: dropped
        assertTrue(shown(a) instanceof ModeFragment);
        assertEquals(R.drawable.ic_mod_n, res(a.findViewById(R.id.id_iv_mode)));
        assertEquals(a.getColor(R.color.colorTextPressed), ((TextView) a.findViewById(R.id.id_tv_mode)).getCurrentTextColor());

        // The second activity opens on ModeFragment, so the chosen tab outlives the first
        // activity.
        ActivityController<MainActivity> c = launch();
        a = c.get();
        assertTrue(shown(a) instanceof ModeFragment);
        Thread.sleep(250);
        LocalBroadcastManager.getInstance(a).sendBroadcast(changeMode(3));
        assertTrue(shown(a) instanceof StreamingFragment);
        Thread.sleep(250);
        c.newIntent(changeMode(4));
        assertTrue(shown(a) instanceof TimingFragment);

        // The qualifier applies to activities created afterwards; this third one starts on
        // TimingFragment, the last tab chosen, and its music tab can be tapped.
        RuntimeEnvironment.setQualifiers("zh");
        a = start();
        Thread.sleep(250);
        a.findViewById(R.id.id_ll_l_music).performClick();
        assertTrue(shown(a) instanceof OnlineMusicFragment);
        Thread.sleep(250);
        a.findViewById(R.id.id_ll_timing).performClick(); // back to the tab shown before
        assertTrue(shown(a) instanceof TimingFragment);
    }

    @Test
    public void titleButtonsOpenDrawersAndBackClosesThem() {
        MainActivity a = start();
        // Each pair is a title button id and the drawer it should open.
        DrawerLayout dl = a.findViewById(R.id.id_dl_main);
        int[][] drawers = {{R.id.id_iv_light_manage, R.id.id_ll_left_menu}, {R.id.id_iv_setting, R.id.id_ll_right_menu}};
        for (int[] d : drawers) {
            a.findViewById(d[0]).performClick();
            settle(dl);
            assertTrue(dl.isDrawerOpen(a.findViewById(d[1])));
            // While a drawer is open, back only closes it; the task moves back only once both
            // drawers are shut.
            a.onBackPressed();
            settle(dl);
            assertFalse(dl.isDrawerOpen(a.findViewById(d[1])));
        }
        assertFalse(shadowOf(a).isTaskMovedToBack());
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    private static void settle(DrawerLayout dl) { // it slides as the clock runs and it computes its scroll
        // 50 rounds of 20 ms give the drawer one second of looper time to finish sliding.
        for (int i = 0; i < 50; i++) {
            idle(20);
            dl.computeScroll();
        }
    }

    @Test
    public void pickedSkinIsAppliedAndKept() {
        MainActivity a = start();
        a.onClick(a.findViewById(R.id.id_ll_peeling));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list position 2, the third entry, then confirms; the background must then come
        // from ic_girl.
        d.getListView().performItemClick(null, 2, 2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(R.drawable.ic_girl, skin(a));
        // A fresh MainActivity shows the same skin, so the pick is stored and not only held by the
        // first activity.
        assertEquals(R.drawable.ic_girl, skin(start()));
    }

    @Test
    public void shakeSendsColoursAndAutoConnectIsSaved() throws Exception {
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(acc);
        MainActivity a = connected();
        View yyy = a.findViewById(R.id.id_sb_yyy);
        yyy.performClick();
        assertTrue(sensors.hasListener(YyyUtil.getInstance(), acc));
        float[][] moves = {{0, 0, 9.8f}, {30, 5, 9.8f}, {30, 5, 9.8f}}; // still, a shake, the same shake
        for (float[] m : moves) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, m).build());
        }
        // The still reading and the repeated shake add nothing: one color frame per device.
        allGot(" color ", 1);
        // After 1100 ms of looper time the same shake counts again and gives a second frame.
        idle(1100);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, moves[1]).build());
        allGot(" color ", 2);
        yyy.performClick();
        assertFalse(sensors.hasListener(YyyUtil.getInstance()));

        // Auto-connect reads true here, and one tap on its switch stores false.
        assertTrue(CurrentModeBean.getAutoConnect(a));
        a.findViewById(R.id.id_sb_auto_connect).performClick();
        assertFalse(CurrentModeBean.getAutoConnect(a));
    }

    @Test
    public void guideMarksTheDotOfTheCurrentPage() {
        GuideActivity g = open(start(), R.id.id_ll_guide, GuideActivity.class);
        ViewPager pager = g.findViewById(R.id.guide_vp);
        LinearLayout dots = g.findViewById(R.id.guide_ll_point);
        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 1);
        assertEquals(pages, dots.getChildCount());
        // Walking from the last page down makes every setCurrentItem a real change, the first one
        // moving off page 0; each time only the current page's dot may use ic_point_n.
        for (int page = pages - 1; page >= 0; page--) {
            pager.setCurrentItem(page, false);
            for (int i = 0; i < pages; i++) {
                assertEquals(i == page ? R.drawable.ic_point_n : R.drawable.ic_point_u, res(dots.getChildAt(i)));
            }
        }
    }

    @Test
    public void pinsTakeEachColourOnceAndAreSent() throws Exception {
        PinSequenceActivity p = open(connected(), R.id.id_ll_pin_sequence, PinSequenceActivity.class);
        int[] order = {R.id.id_iv_pin_sequence_display_r, R.id.id_iv_pin_sequence_display_g, R.id.id_iv_pin_sequence_display_b};
        // pin 1 takes G (pin 2 gets R), then pin 3 takes R (pin 2 gets B)
        int[][] steps = {{R.id.id_iv_pin_r01, R.drawable.ic_pin_g_n, R.drawable.ic_pin_r_n, R.drawable.ic_pin_b_n},
                {R.id.id_iv_pin_r20, R.drawable.ic_pin_g_n, R.drawable.ic_pin_b_n, R.drawable.ic_pin_r_n}};
        // Each step is the pin view tapped, then the drawables expected on the three display views
        // in order r, g, b.
        for (int[] s : steps) {
            p.findViewById(s[0]).performClick();
            for (int pin = 0; pin < 3; pin++) {
                assertEquals(s[pin + 1], res(p.findViewById(order[pin])));
            }
        }
        assertEquals(R.drawable.ic_pin_b_n, res(p.findViewById(R.id.id_iv_pin_r12)));
        p.findViewById(R.id.id_iv_pin_sequence_send).performClick();
        // The send gives each device a frame of code 11 with three payload bytes 1, 2 and 0, which
        // LedDeviceStandIn logs as this text.
        allGot(" pins 1 2 0", 1);
        p.findViewById(R.id.faqButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutShowsVersionAndFeedbackWritesMail() {
        MainActivity a = start();
        AboutActivity about = open(a, R.id.id_ll_about, AboutActivity.class);
        assertEquals("Colorful", ((TextView) about.findViewById(R.id.id_tv_app_name)).getText());
        assertEquals("Version 5.4.3", ((TextView) about.findViewById(R.id.id_tv_version)).getText());
        FeedbackActivity f = open(a, R.id.id_ll_feedback, FeedbackActivity.class);
        f.findViewById(R.id.emailButton).performClick();
        Intent mail = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@calderio.example", mail.getDataString());
        f.findViewById(R.id.id_iv_back).performClick();
        assertTrue(f.isFinishing());
    }

    @Test
    public void localeChangeClosesMain() {
        MainActivity a = start();
        // Sent through the context, not LocalBroadcastManager; idle(0) lets the activity's
        // receiver run before the check.
        a.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle(0);
        assertTrue(a.isFinishing());
    }
}
