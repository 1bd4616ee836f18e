/*
 * Saves a VIP user with a chosen end time under key_cur_user and reinitialises UserMgr so it
 * restores that user, then checks isVip and the days-left text that UserUtils.setVipTime writes on
 * a TextView. An end at 23:59:59 today still lies ahead by the clock but is treated as expired on
 * restore. An end two days and a minute ahead stays VIP and shows three days.
 */
package com.melnodex.child.story4tv.data.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.view.utils.UserUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** DuoDate as the saved user's VIP end is read: by calendar day on restore, in whole days on the user card. */
@RunWith(AppRobolectricRunner.class)
public class UserVipRestoreTest {
    @Test
    public void vipEndingTodayIsDroppedOnRestoreAndALaterEndCountsDays() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar c = Calendar.getInstance();
        // This is the last second of the current calendar day, which separates a check by calendar
        // day from one by clock time.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        assertFalse(restore(f.format(c.getTime())).isVip());

        // The end is now plus 2 × 86 400 000 + 60 000 ms; the extra minute keeps it past two whole
        // days while the test runs, and the card shows 3 days.
        c.setTimeInMillis(System.currentTimeMillis() + 2 * 86400000L + 60000L);
        assertTrue(restore(f.format(c.getTime())).isVip());
        TextView card = new TextView(RuntimeEnvironment.getApplication());
        UserUtils.setVipTime(card, "");
        assertEquals("3天后即将到期", card.getText().toString());
    }

    private static DuoUser restore(String vipTime) {
        // The saved JSON is read by UserMgr.init, so each call replaces the current user with a
        // fresh restore.
        AppSPUtils.savePrefString("key_cur_user", "{\"uid\":9001,\"vip\":1,\"viptime\":\"" + vipTime + "\"}");
        UserMgr.getIns().init(RuntimeEnvironment.getApplication());
        return UserMgr.getIns().getCurUser();
    }
}
