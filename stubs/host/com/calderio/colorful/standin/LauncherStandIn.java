/*
 * start() sets everything up once and closes the update server when done. run() alternates 50 ms
 * of real sleep with 50 ms of looper time and redraws at each step. show() prints the visible
 * texts through printTexts and returns a fresh drawing, and the main screen's two drawings are
 * joined side by side on a double-width canvas.
 */
package com.calderio.colorful.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderio.colorful.R;
import com.calderio.colorful.constants.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Stand-in for the Android launcher and the phone's screen, run through Maven (see README): with
 * the app's Bluetooth permissions granted and the LED-device stand-in playing its devices (and,
 * for CheckVersionActivity, the update-server stand-in answering), it starts one activity as the
 * launcher does, lets the main looper run for some seconds, prints the texts shown in its window
 * and the frames the devices got, and writes a PNG of the window under target/start/. On the main
 * screen it then taps the lights button, as a user does to see the device list, and the PNG shows
 * both states side by side. -Dactivity names the screen (default MainActivity), -Dseconds how long
 * it runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStandIn {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Permissions.BLUETOOTH_MODE_12);
        LedDeviceStandIn devices = LedDeviceStandIn.start(app);
        try (UpdateServerStandIn server = new UpdateServerStandIn(0)) {
            System.setProperty("colorful.update.url", server.url());
            Class<? extends Activity> screen = Class.forName("com.calderio.colorful.activity." + name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen).setup().visible().get();
            View root = activity.getWindow().getDecorView();
            run(root, Integer.getInteger("seconds", 5) * 1000);
            Bitmap screenShot = show(name, root);
            View lights = activity.findViewById(R.id.id_iv_light_manage);
            if (lights != null) {
                lights.performClick();
                run(root, 1000);
                Bitmap both = Bitmap.createBitmap(screenShot.getWidth() * 2, screenShot.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(both);
                canvas.drawBitmap(screenShot, 0, 0, null);
                canvas.drawBitmap(show(name + " after a tap on the lights button", root), screenShot.getWidth(), 0, null);
                screenShot = both;
            }
            System.out.println("== frames the devices got");
            devices.frames().forEach(frame -> System.out.println("  " + frame));
            File file = new File("target/start/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                screenShot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + file.getAbsolutePath());
        }
    }

    /** Real time passes for the app's timer thread while the main looper follows and the window draws. */
    private static void run(View root, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(root);
        }
    }

    private static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap show(String title, View root) {
        System.out.println("== " + title + ": texts shown");
        printTexts(root);
        return draw(root);
    }

    private static void printTexts(View view) {
        Rect rect = new Rect();
        // A view that is not shown or has no visible area is skipped along with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
