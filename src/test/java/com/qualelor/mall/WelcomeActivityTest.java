/*
 * Runs WelcomeActivity's splash path against MallBackend's version reply. A newer version shows an
 * update dialog, and cancelling it opens MainActivity. Accepting it downloads with a progress
 * dialog, a failing download ends in a toast, an empty reply goes straight on, and leaving early
 * shows no dialog. setUp clears the first-run flag so every test starts on the splash, and
 * splash() waits for the first visible outcome.
 */
package com.qualelor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.qualelor.mall.utils.Contants;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mallbackend.MallBackend;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirst_qualelor", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirst_qualelor_name", false).commit();
    }

    /** Builds the splash and waits until it starts an activity or shows a dialog. */
    private WelcomeActivity splash() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Either outcome ends the wait: finishing means the activity went straight on, and a
        // dialog means it is asking about an update.
        TestSupport.waitFor(() -> welcome.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return welcome;
    }

    private static void assertGoesToMain(WelcomeActivity welcome) {
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void newerVersionAsksAndCancelGoesToMain() {
        // The test expects the app to treat this version string as newer than its own, so the
        // update dialog appears.
        MallBackend.state().appVersion = "1.0.1";
        WelcomeActivity welcome = splash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(welcome::isFinishing);
        assertGoesToMain(welcome);
    }

    @Test
    public void updateDownloadsAndDeletesAnUnsignedFile() {
        MallBackend.state().appVersion = "1.0.1";
        WelcomeActivity welcome = splash();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download runs on while the progress dialog shows, and the activity finishing marks
        // its end.
        TestSupport.waitFor(welcome::isFinishing);
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // By then the downloaded file under Contants.BASE_APK_PATH is expected to be deleted
        // again.
        assertFalse(new File(Contants.BASE_APK_PATH + "/hqw.apk").exists());
        assertGoesToMain(welcome);
    }

    @Test
    public void downloadThatKeepsFailingGivesUpAndGoesToMain() {
        MallBackend.state().appVersion = "1.0.1";
        // Points the download at a path the test expects to fail on every attempt.
        MallBackend.state().appDownloadUrl = "/apk/missing.bin";
        WelcomeActivity welcome = splash();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(welcome::isFinishing);
        assertEquals("下载失败", TestSupport.toast());
        assertGoesToMain(welcome);
    }

    @Test
    public void emptyVersionReplyGoesToMain() {
        // An empty body replaces the reply for this path, so the app gets no version to compare.
        MallBackend.state().replies.put("/findVersion.json", "");
        assertGoesToMain(splash());
    }

    @Test
    public void leavingBeforeTheVersionReplyShowsNoDialog() {
        MallBackend.state().appVersion = "1.0.1";
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Lets the version request start, then destroys the activity before its reply can be
        // handled.
        TestSupport.advance(200);
        welcome.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000;
        // Waits up to three seconds of real time for a late dialog, and none may appear.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null || System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
