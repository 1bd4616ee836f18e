/*
 * A Robolectric test that walks the home screen's settings dialog with key presses. It opens the
 * dialog from the settings button and follows 用户协议 to a WebViewActivity loading the user protocol
 * page, then goes back. It reopens the dialog, clicks 版本号 for the version toast and keeps clicking
 * until Check265Utils.IS_FORCE_264 turns on, with the dialog still open. Last it fills cache
 * directory 3 with a file and a subfolder and checks that 清除缓存 empties the directory but keeps it.
 */
package com.melnodex.child.story4tv.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.view.activity.MainActivity;
import com.melnodex.child.story4tv.view.activity.WebViewActivity;
import com.melnodex.child.story4tv.view.utils.Check265Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The settings dialog of the home settings button. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DuoSettingsDialogTest {
    /**
     * Set by KeyDriver.home() at the start of the test.
     */
    private KeyDriver d;

    @Test
    public void agreementPageVersionClicksAndClearCache() throws Exception {
        d = KeyDriver.home();
        // Focus is set directly rather than by arrow keys; the assert fails if the button refuses
        // focus.
        assertTrue(d.top().findViewById(R.id.bt_settings).requestFocus()); // the user moves to 设置
        d.press("DPAD_CENTER");
        // The dialog opens with focus on its first row, 用户协议.
        assertEquals("用户协议", text());

        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof WebViewActivity);
        assertEquals("跳转", ((TextView) d.top().findViewById(R.id.tv_title)).getText().toString());
        WebView web = d.top().findViewById(R.id.web_view);
        // Robolectric's WebView shadow records the URL instead of loading it.
        assertEquals("http://www.tvapp.example/baby/private_policy/erge_user_protocol.html", shadowOf(web).getLastLoadedUrl());
        d.press("BACK");
        assertTrue(d.top() instanceof MainActivity);

        // 版本号: the first click shows the version and keeps the dialog; 5 clicks under 1 s apart force H.264
        d.press("DPAD_CENTER");
        d.press("DPAD_DOWN");
        d.press("DPAD_DOWN");
        assertEquals("版本号", text());
        d.press("DPAD_CENTER");
        // Click one shows the version toast.
        assertEquals("版本号是:1.4.6.0_shafa", ShadowToast.getTextOfLatestToast());
        // Clicks two to four; after four clicks the flag must still be false.
        for (int i = 0; i < 3; i++) {
            d.press("DPAD_CENTER");
        }
        assertFalse(Check265Utils.IS_FORCE_264);
        d.press("DPAD_CENTER");
        // The fifth click turns forced H.264 on.
        assertTrue(Check265Utils.IS_FORCE_264);
        // The dialog stays open, so the next DPAD_DOWN presses move within its rows.
        assertTrue(DuoSettingsDialog.Ins.isShowing());

        // One 4096-byte file at the top and one 100-byte file in the HTTP_CACHE subfolder, so
        // clearing must remove nested folders too, not just files.
        File cache = new File(DirMgr.getDirectory(3));
        File sub = new File(cache, "HTTP_CACHE");
        sub.mkdirs();
        Files.write(new File(cache, "clip.tmp").toPath(), new byte[4096]);
        Files.write(new File(sub, "page.tmp").toPath(), new byte[100]);
        d.press("DPAD_DOWN");
        d.press("DPAD_DOWN");
        assertEquals("清除缓存", text());
        d.press("DPAD_CENTER");
        // The cache directory itself stays; only what is inside goes.
        assertTrue(cache.isDirectory());
        assertFalse(new File(cache, "clip.tmp").exists());
        assertFalse(sub.exists());
    }

    /**
     * Label of the focused row; the cast fails if focus is not on a TextView.
     */
    private String text() {
        return ((TextView) d.focused()).getText().toString();
    }
}
