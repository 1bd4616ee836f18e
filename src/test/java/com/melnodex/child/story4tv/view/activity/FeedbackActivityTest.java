/*
 * Walks the feedback form opened from the home's settings: an empty message, an invalid contact, a
 * valid submission that reaches the server, and an attempt with the network off. The server's
 * feedback log file is measured before and after the offline attempt to show that nothing was
 * posted. openFeedback and type act on the shared driver d.
 */
package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ContentServerProcess;
import com.melnodex.child.story4tv.testing.KeyDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The feedback form (settings → 投诉及意见反馈) posted encrypted to feedback.php. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FeedbackActivityTest {
    /**
     * The server's feedback log, under the directory named by the stub.state property or
     * target/stub-state; only its length is compared.
     */
    private final File stored = new File(System.getProperty("stub.state", "target/stub-state"), "feedback.jsonl");
    private KeyDriver d;

    @Test
    public void checkedInputReachesTheServerNoNetworkSendsNothing() throws Exception {
        d = KeyDriver.home();
        // Focus is put on the settings button directly, which is where openFeedback expects to
        // start.
        assertTrue(d.top().findViewById(R.id.bt_settings).requestFocus()); // the user moves to 设置
        openFeedback();
        // Two presses down reach the submit button from the form's initial focus.
        d.press("DPAD_DOWN");
        d.press("DPAD_DOWN");
        assertEquals(R.id.tv_btn_submit, d.focused().getId());
        d.press("DPAD_CENTER");
        // An empty message is rejected before the contact is checked.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the message unique, so the server lookup by Msg can't match an entry from
        // an earlier run.
        String msg = "画面卡住了 " + System.nanoTime();
        type(msg, "1234");
        d.press("DPAD_CENTER");
        assertEquals("请输入正确的联系方式", ShadowToast.getTextOfLatestToast());
        // A bad contact moves focus to the contact field, so the next submit needs only one press
        // down.
        assertEquals(R.id.et_fb_contact, d.focused().getId());

        type(msg, "13800138000");
        d.press("DPAD_DOWN");
        d.press("DPAD_CENTER");
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Success closes the form and returns to the home with settings still focused, so
        // openFeedback works again.
        assertTrue(d.top() instanceof MainActivity);
        JsonObject sent = ContentServerProcess.find("feedback", "Msg", msg);
        assertNotNull(sent);
        assertEquals("13800138000", sent.get("Contact").getAsString());

        openFeedback();
        Application app = RuntimeEnvironment.getApplication();
        // Switches the shadow network off and broadcasts the change, then waits until the app's
        // own network check sees it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.waitFor(() -> !NetworkStateUtil.isNetworkAvaliable(), 3000));
        long size = stored.length();
        type(msg, "13800138000");
        // Typing through setText does not move focus, so the fresh form again needs two presses
        // down.
        d.press("DPAD_DOWN");
        d.press("DPAD_DOWN");
        d.press("DPAD_CENTER");
        assertEquals("当前网络不可用，请稍后重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(d.top() instanceof FeedbackActivity);
        // An unchanged log length shows that the offline submit sent nothing.
        assertEquals(size, stored.length());
    }

    /** From the focused home settings button. */
    private void openFeedback() throws Exception {
        // OK opens settings, and three presses down reach the feedback entry.
        d.press("DPAD_CENTER");
        for (int i = 0; i < 3; i++) {
            d.press("DPAD_DOWN");
        }
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof FeedbackActivity);
        assertFalse(d.top().isFinishing());
    }

    /** What the input method would leave in the two fields (the cursor after the text). */
    private void type(String content, String contact) {
        // Each pair holds a field id and its text; setSelection leaves the cursor after the text.
        for (Object[] f : new Object[][]{{R.id.et_fb_content, content}, {R.id.et_fb_contact, contact}}) {
            EditText e = d.top().findViewById((Integer) f[0]);
            e.setText((String) f[1]);
            e.setSelection(e.length());
        }
    }
}
