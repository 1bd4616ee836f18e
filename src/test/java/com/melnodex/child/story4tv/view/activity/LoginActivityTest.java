/*
 * Covers phone-code login through the on-screen keypad, the user kept across a simulated restart,
 * logout from the Mine tab's user card, WeChat QR login failing without network access, and the
 * documents page. openLoginFromMineTab sets the shared driver d and opens the login screen.
 * assertCard checks the user card through mineTab, which searches the fragment tree, and type
 * clicks keypad keys found by resource name.
 */
package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.ThirdPlatform;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ContentServerProcess;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;
import com.melnodex.child.story4tv.view.frg.UserFragment;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Phone-code login (with the home's user card), the user kept across starts, logout; WeChat QR; documents. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LoginActivityTest {
    /**
     * Replaced mid-test by a new driver when the app is restarted.
     */
    private KeyDriver d;

    @Test
    public void phoneCodeLoginShowsOnMineTabSurvivesARestartAndLogoutClearsIt() throws Exception {
        openLoginFromMineTab();
        // Right, then OK, moves from the login screen to the phone-code page.
        d.press("DPAD_RIGHT");
        d.press("DPAD_CENTER");
        PhoneCodeActivity page = (PhoneCodeActivity) d.top();
        TextView getCode = page.findViewById(R.id.tv_get_code);
        click(getCode); // fewer than 11 digits: no request
        assertEquals(page.getString(R.string.tip_error_phone), ShadowToast.getTextOfLatestToast());

        // "137" plus eight digits of nanoTime, zero-padded, makes 11 digits: a nanoTime ending in
        // 123 gives 13700000123.
        String phone = String.format(Locale.US, "137%08d", System.nanoTime() % 100000000L);
        type(page, phone + "9"); // the 12th digit is dropped
        assertEquals(phone, ((TextView) page.findViewById(R.id.et_phone)).getText().toString());
        click(getCode);
        // Browse.code reads the code the server issued for this number; it is null until the
        // request arrives.
        assertTrue(AppHost.waitFor(() -> Browse.code(phone) != null, 5000));
        String code = Browse.code(phone);
        d.idle(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.et_code).getVisibility());
        // After about a second the countdown label holds 59 or 58 amid non-digit text.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("\\D*5[89]\\D*"));

        StringBuilder wrong = new StringBuilder();
        // Each digit is raised by one mod 10, so "1234" becomes "2345" and "9" becomes "0"; every
        // digit differs, so the code is wrong.
        for (char c : code.toCharArray()) {
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        }
        // Entering a full code submits it with no separate button.
        type(page, wrong.toString());
        assertTrue(AppHost.waitFor(() -> "登录失败:验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(UserMgr.getIns().getCurUser());
        // Clearing the entry first, so the right code isn't appended to the wrong one.
        click(page.findViewById(R.id.tv_clear));
        type(page, code);
        assertTrue(AppHost.waitFor(() -> UserMgr.getIns().getCurUser() != null, 5000));
        // Gives the login screens time to close back to the home.
        d.idle(800);
        assertTrue(d.top() instanceof MainActivity);
        long uid = UserMgr.getIns().getCurUser().getUid();
        // The card names the user "用户" plus the last four digits, substring(7) of the 11-digit
        // phone.
        assertCard("用户" + phone.substring(7), "多多号: " + uid, "退出登录");

        // The next start: the running home closes, the user comes back from preferences as App.init reads them.
        d.top().finish();
        // Lets the finished home leave the stack before the user is reloaded and a new driver
        // launches the app again.
        d.followActivities();
        UserMgr.getIns().init(RuntimeEnvironment.getApplication());
        d = new KeyDriver(System.out, false);
        d.launch(null);
        assertTrue(d.top() instanceof MainActivity);
        DuoUser user = UserMgr.getIns().getCurUser();
        assertEquals(uid, user.getUid());
        assertEquals(ThirdPlatform.PHONE, user.getPlatform());
        assertTrue(AppHost.waitFor(() -> mineTab() != null, 3000)); // the home opens on the tab it was left on
        assertCard("用户" + phone.substring(7), "多多号: " + uid, "退出登录");

        // Down focuses the user card, and OK on it logs the signed-in user out.
        d.press("DPAD_DOWN");
        assertEquals(R.id.v_container_user, d.focused().getId());
        d.press("DPAD_CENTER");
        assertNull(UserMgr.getIns().getCurUser());
        assertCard("未登录", d.top().getString(R.string.user_login_hint), "立即登录");
        // Reloading from preferences after logout shows the stored user was cleared too.
        UserMgr.getIns().init(RuntimeEnvironment.getApplication());
        assertNull(UserMgr.getIns().getCurUser());
    }

    @Test
    public void wechatQrAsksTheServerForATicketAndEndsQuietlyWithoutWechatThenTheDocuments() throws Exception {
        // The baseline count of ticket requests; opening the login screen must add one.
        int tickets = ContentServerProcess.count("act=wxticket");
        openLoginFromMineTab();
        assertTrue(AppHost.waitFor(() -> ContentServerProcess.count("act=wxticket") > tickets, 5000));
        // The WeChat SDK can't reach its servers here: its sign-in ends with a network error.
        assertTrue(AppHost.waitFor(() -> "登录失败了".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(d.top() instanceof LoginActivity);
        // No QR is drawn once the sign-in has failed.
        assertNull(((ImageView) d.top().findViewById(R.id.iv_qrcode)).getDrawable());
        assertNull(UserMgr.getIns().getCurUser());

        // Down, then OK, opens the documents page.
        d.press("DPAD_DOWN");
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof MultiWebActivity);
        String text = Screens.visibleText(d.topWindow());
        assertTrue(text, text.contains("用户协议") && text.contains("隐私政策") && text.contains("儿童个人信息保护规则"));
        WebView web = d.top().findViewById(R.id.web_view);
        // The page opens on the user agreement, and one press down switches the web view to the
        // privacy policy.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("erge_user_protocol.html"));
        d.press("DPAD_DOWN");
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("private_policy"));
        d.press("BACK");
        assertTrue(d.top() instanceof LoginActivity);
    }

    /**
     * Opens the home's Mine tab, checks the signed-out card, and presses OK to reach the login
     * screen.
     */
    private void openLoginFromMineTab() throws Exception {
        d = KeyDriver.home();
        Browse.toMineTab(d);
        assertCard("未登录", d.top().getString(R.string.user_login_hint), "立即登录");
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof LoginActivity);
    }

    private void assertCard(String name, String hint, String login) {
        View home = mineTab();
        assertEquals(name, ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(hint, ((TextView) home.findViewById(R.id.tv_vip_info)).getText().toString());
        assertEquals(login, ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
    }

    /** The Mine tab's view (UserFragment, a child of the home's tab fragment), or null. */
    private View mineTab() {
        return mineTab(((FragmentActivity) d.top()).getSupportFragmentManager().getFragments());
    }

    /**
     * Depth-first through each fragment's child fragments, returning the first UserFragment view
     * found; a UserFragment without a view yields null, and the search moves on to the next
     * fragment.
     */
    static View mineTab(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            View v = f instanceof UserFragment ? f.getView() : mineTab(f.getChildFragmentManager().getFragments());
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Presses the on-screen keypad's digits (a click, as OK on the focused key does). */
    private void type(PhoneCodeActivity page, String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            // Each key is looked up by name, so '7' clicks the view with id tv_7.
            click(page.findViewById(page.getResources().getIdentifier("tv_" + c, "id", page.getPackageName())));
        }
    }

    private void click(View v) throws Exception {
        // performClick returns true only when a click listener ran; the short idle lets work
        // posted by the click finish.
        assertTrue(v.performClick());
        d.idle(20);
    }
}
