/*
 * Robolectric tests of the app's upgrade prompt, driven by key presses through a KeyDriver that
 * home() builds, starting the app and stepping to MainActivity. The first test raises the stub
 * content server's online version to 1461, one above 1460, and waits for the prompt. It then
 * accepts the prompt, polls the driver's report until an outside-app VIEW intent for an APK
 * appears, and compares the downloaded file with the server's package. The second test keeps the
 * catalog's 1460 and expects no prompt. home() must run before any use of d.
 */
package com.melnodex.child.story4tv.view.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melnodex.base.utils.SysUtils;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ContentServerProcess;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;
import com.melnodex.child.story4tv.view.activity.MainActivity;
import com.melnodex.child.story4tv.view.widget.DuoTvDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

/** The upgrade prompt 2 s after home opens when conf's update.onlinever is newer than 1460. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class UpgradeManagerTest {
    /**
     * Every string the driver's report prints is appended here by the stream built in home(), so
     * asserts can search what left the app; JUnit gives each test a fresh instance, so the log
     * starts empty per test.
     */
    private final StringBuffer log = new StringBuffer();
    /**
     * Null until home() assigns it.
     */
    private KeyDriver d;

    @Test
    public void newerVersionPromptsAndOkDownloadsThePackageForTheInstaller() throws Exception {
        // 1461 is one above the 1460 the class comment names, so conf reports a newer version.
        ContentServerProcess.onlineVer("1461");
        try {
            home();
            // Idles 2000 ms, the delay after which the prompt is expected.
            d.idle(2000);
        } finally {
            // In finally, so a failing home() or idle cannot leave the newer version for later
            // tests.
            ContentServerProcess.onlineVer(null);
        }
        // Download target: directory 2 of DirMgr plus "ergeduoduohd" and the version 1461, then
        // ".apk".
        File apk = new File(DirMgr.getDirectory(2) + "ergeduoduohd1461.apk");
        assertTrue(DuoTvDialog.Ins.isShowing());
        assertTrue(Screens.visibleText(d.topWindow()).contains("检测到新的版本"));
        // The focused view must be the 立即升级 button, so the DPAD_CENTER below accepts the upgrade.
        assertEquals("立即升级", ((TextView) d.focused()).getText().toString());

        d.press("DPAD_CENTER");
        // Polls at most 50 × 100 ms = 5 s, stopping as soon as the report mentions "(outside the
        // app)".
        for (int i = 0; i < 50 && !log.toString().contains("(outside the app)"); i++) {
            d.idle(100);
        }
        // The whole log is the failure message, so a miss shows what was reported instead.
        assertTrue(log.toString(), log.toString().contains("(outside the app) Intent { act=android.intent.action.VIEW "
                + "dat=content://com.melnodex.child.story4tv.hotprovider/... typ=application/vnd.android.package-archive"));
        // The file saved for 1461 must hold exactly the bytes of the stub server's
        // story4tv-1460.apk.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/story4tv-1460.apk").toPath()), Files.readAllBytes(apk.toPath()));
        SysUtils.intallApk(apk); // the base library's installer call hands the file over the same way
        // Robolectric records started activities rather than running them; this reads the one the
        // installer call started.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        // The installer must get a content URI with read permission granted on the intent, not a
        // file path.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void equalVersionPromptsNothing() throws Exception {
        home(); // catalog.json: onlinever 1460
        // 2500 ms is 500 ms past the expected prompt delay, so a prompt would have appeared by
        // now.
        d.idle(2500);
        assertFalse(DuoTvDialog.Ins.isShowing());
        assertTrue(d.top() instanceof MainActivity);
    }

    /**
     * Tees the report to stdout and log, launches the app, and presses DPAD_CENTER once to reach
     * MainActivity, which it asserts before returning.
     */
    private void home() throws Exception {
        d = new KeyDriver(new PrintStream(System.out, true) { // the report, also kept for the asserts
            @Override
            public void print(String s) {
                log.append(s);
                super.print(s);
            }
        }, false);
        d.launch(null);
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof MainActivity);
    }
}
