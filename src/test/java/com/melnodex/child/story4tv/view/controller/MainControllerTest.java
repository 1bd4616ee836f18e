/*
 * Checks the exit confirmation on the home screen, driven by D-pad keys. The first Back opens
 * DuoTvDialog with OK focused; moving right and pressing Cancel closes it and leaves the activity
 * and process running. A second Back followed by OK must destroy the home activity, disconnect
 * DuoService and kill the process. ShadowProcess records the kill without ending the test JVM.
 */
package com.melnodex.child.story4tv.view.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.widget.TextView;

import com.melnodex.child.story4tv.service.DuoService;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;
import com.melnodex.child.story4tv.view.activity.MainActivity;
import com.melnodex.child.story4tv.view.widget.DuoTvDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** Back on home asks before the app exits. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainControllerTest {

    @Test
    public void backAsksCancelStaysOkFinishesTheApp() throws Exception {
        // KeyDriver.home() gets past the consent and returns with MainActivity on top.
        KeyDriver d = KeyDriver.home();
        Activity main = d.top();
        assertTrue(main instanceof MainActivity);

        d.press("BACK");
        assertTrue(Screens.visibleText(d.topWindow()).contains("确定要退出吗？"));
        // The dialog opens with OK focused, so one press to the right reaches Cancel.
        d.press("DPAD_RIGHT");
        assertEquals("取消", ((TextView) d.focused()).getText().toString());
        d.press("DPAD_CENTER");
        assertFalse(DuoTvDialog.Ins.isShowing());
        assertFalse(main.isFinishing());
        // ShadowProcess only records kills, so this shows that Cancel did not end the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        d.press("BACK");
        assertEquals("确定", ((TextView) d.focused()).getText().toString());
        d.press("DPAD_CENTER");
        // No top activity means the home finished and no other activity is left.
        assertNull(d.top());
        assertTrue(main.isDestroyed());
        assertFalse(DuoService.isConnected());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
