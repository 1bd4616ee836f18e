/*
 * Writes a VIP expiry label into a TextView, first from UserMgr's device VIP state and then from
 * the current user's own VIP data. Later checks overwrite earlier text. Device VIP shows its
 * expiry date; a device VIP that is not real shows --到期 and lets the user's own date take over. A
 * non-VIP gets the caller's text. For a VIP user, an expiry more than fifty years away reads as
 * permanent, and a WoVip, IMusicVip or MiguVip flag reads VIP.
 */
package com.melnodex.child.story4tv.view.utils;

import android.widget.TextView;

import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.core.data.DuoDate;
import com.melnodex.core.utils.StringUtil;

import java.util.Locale;

public class UserUtils {
    /**
     * 设置VIP到期文字
     */
    public static void setVipTime(TextView tvVip, String notVipText) {
        if (tvVip == null)
            return;

        DuoUser user = UserMgr.getIns().getCurUser();
        boolean isDeviceExpired = false;
        if (UserMgr.getIns().isVip()) {
            if (!UserMgr.getIns().isDeviceRealVip()) {
                tvVip.setText("--到期");
                isDeviceExpired = true;
            } else {
                tvVip.setText(String.format(Locale.getDefault(), "%s到期", UserMgr.getIns().getDeviceVipTime()));
            }
        } else {
            tvVip.setText(notVipText);
        }

        if (user == null) {
            return;
        }

        if (!user.isVip()) {
            tvVip.setText(notVipText);
            return;
        }


        if (isSuperVip(user.getVipTime())) {//超级VIP
            tvVip.setText("永久vip");
        } else {
            if (user.isWoVip() || user.isIMusicVip() || user.isMiguVip()) {
                tvVip.setText("VIP");
            } else {
                if (!StringUtil.isNullOrEmpty(user.getVipTime())) {
                    try {
                        DuoDate vipTime = new DuoDate(user.getVipTime());
                        DuoDate currentTime = new DuoDate();
                        // The gap is taken in 86400-second units plus one; a result of 1 to 3
                        // gives the countdown text, and anything else gives the plain date.
                        long days = vipTime.sub(currentTime, 86400) + 1;
                        if (days > 0 && days < 4) {
                            // Either text is written only when the device VIP was not real;
                            // otherwise the device date set earlier stays.
                            if (isDeviceExpired)
                                tvVip.setText(String.format(Locale.getDefault(), "%d天后即将到期", days));
                        } else {
                            if (isDeviceExpired)
                                tvVip.setText(String.format(Locale.getDefault(), "%s到期", user.getVipTime()));
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    tvVip.setText("");
                }
            }

        }
    }

    /**
     * 31536000 seconds is a 365-day year; with the plus one, a result above 50 marks the expiry as
     * permanent.
     */
    private static boolean isSuperVip(String viptime) {
        DuoDate vipTime = new DuoDate(viptime);
        DuoDate currentTime = new DuoDate();
        long yearDays = vipTime.sub(currentTime, 31536000) + 1;
        return yearDays > 50;
    }
}
