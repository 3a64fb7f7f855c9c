/*
 * Robolectric tests of CheckVersionActivity against an UpdateServerStandIn whose URL is set in a
 * system property before each test and cleared after it. The activity fetches off the main thread,
 * so await alternates looper time with real sleeps until a panel or toast count appears. Between
 * launches or button taps, serve(status, body) swaps the reply, and the tests check panels, texts,
 * toasts and the download intent. A last test checks isVersionGreater directly.
 */
package com.calderio.colorful.version;

import static com.calderio.colorful.standin.UpdateServerStandIn.APP_VERSION_JSON;
import static com.calderio.colorful.utils.VersionFetcherKt.isVersionGreater;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calderio.colorful.R;
import com.calderio.colorful.activity.CheckVersionActivity;
import com.calderio.colorful.standin.UpdateServerStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {
    private UpdateServerStandIn server;
    private CheckVersionActivity a;

    @Before
    public void up() throws Exception {
        server = new UpdateServerStandIn(0);
        // Set before any activity is built, so every fetch goes to this server.
        System.setProperty("colorful.update.url", server.url());
    }

    @After
    public void down() {
        server.close();
        System.clearProperty("colorful.update.url");
    }

    /** Runs the main looper, pausing for the fetch thread, until done or 5 s. */
    private static void await(BooleanSupplier done) throws Exception {
        // Each round runs 20 ms of looper time and sleeps 20 ms; after 250 rounds it returns
        // without failing, leaving the verdict to the caller's assertions.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private boolean shows(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void open(int panel) throws Exception {
        a = Robolectric.buildActivity(CheckVersionActivity.class).setup().get();
        await(() -> shows(panel));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click() {
        a.findViewById(R.id.checkButton).performClick();
    }

    /**
     * toasts is the running total the test should have seen: in the failure test the broken reply
     * at open gives the first, so recheck(2) expects the second.
     */
    private void recheck(int toasts) throws Exception {
        click();
        await(() -> ShadowToast.shownToastCount() == toasts);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void newerVersionShowsNotesAndOpensDownload() throws Exception {
        open(R.id.ll_have_new_version);
        // The default reply lists 5.10.0, which is newer than the app's 5.4.3.
        assertTrue(text(R.id.tv_version_number).contains("V5.10.0"));
        assertEquals("Update now", text(R.id.checkButton));
        assertTrue(shows(R.id.tv_update_point));
        assertEquals("Faster connection", text(R.id.tv_update_content));
        // On the new-version panel the button starts the download view instead of checking again.
        click();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://updates.example/android/lotus_collection.apk", view.getDataString());

        RuntimeEnvironment.setQualifiers("zh");
        open(R.id.ll_have_new_version);
        assertEquals("连接更快", text(R.id.tv_update_content));
        // With the Chinese notes emptied, the update-point label is hidden.
        server.serve(200, APP_VERSION_JSON.replace("连接更快", ""));
        open(R.id.ll_have_new_version);
        assertFalse(shows(R.id.tv_update_point));
    }

    @Test
    public void sameVersionIsLatestAndButtonChecksAgain() throws Exception {
        server.serve(200, APP_VERSION_JSON.replace("5.10.0", "5.4.3"));
        open(R.id.ll_already_latest_version);
        assertEquals("V5.4.3", text(R.id.tv_version_number_now));
        server.serve(200, APP_VERSION_JSON);
        // From the latest-version panel the button only checks again, so no activity starts even
        // though a newer version is found.
        click();
        await(() -> shows(R.id.ll_have_new_version));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void failedChecksToastAndButtonChecksAgain() throws Exception {
        // A cut-off reply leaves the latest-version panel shown.
        server.serve(200, "{\"android\": {\"pro\":");
        open(R.id.ll_already_latest_version);
        // A reply without the des_en key fails as well and adds a toast.
        server.serve(200, APP_VERSION_JSON.replace("\"des_en\"", "\"notes\""));
        recheck(2);
        server.serve(500, APP_VERSION_JSON);
        recheck(3);
        // With the server closed the fetch cannot connect, which gives the network-error text.
        server.close();
        recheck(4);
        assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(R.id.ll_already_latest_version));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backArrowCloses() {
        a = Robolectric.buildActivity(CheckVersionActivity.class).setup().get();
        a.findViewById(R.id.id_iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(isVersionGreater("5.10.0", "5.4.3"));
        assertFalse(isVersionGreater("5.4.3", "5.10.0"));
        assertFalse(isVersionGreater("5.4.3", "5.4.3"));
        assertTrue(isVersionGreater("5.4.3.1", "5.4.3"));
        assertFalse(isVersionGreater("5.4", "5.4.0"));
    }
}
