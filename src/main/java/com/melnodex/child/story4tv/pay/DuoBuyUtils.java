/*
 * Static helpers for the purchase screens: showing a price in cents as text, comparing prices
 * within a tolerance, and choosing icon visibility from the vip and vipfree flags of CommonBean
 * items.
 */
package com.melnodex.child.story4tv.pay;

import android.view.View;

import com.melnodex.child.story4tv.data.CommonBean;

import java.math.BigDecimal;

public class DuoBuyUtils {
    public static final int BUY_TYPE_ALBUM = 1;
    public static final int BUY_TYPE_SINGLE = 2;

    /**
     * Price arrives in cents and is shown in units, e.g. 1250 gives "12.50", 1200 gives "12".
     */
    public static String formatDoubleI(int pPrice) {
        // Multiplying by 1.0 makes the division floating point, so 1250 becomes 12.5 instead of
        // 12.
        double v = pPrice * 1.0 / 100d;
        return formatDouble(v);
    }

    private static String formatDouble(double pPrice) {
        // 格式化小数
        BigDecimal bd = new BigDecimal(pPrice);
        // Half-up rounding to two decimals gives a string with two fraction digits before the trim
        // below, so 12.5 prints as 12.50.
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        String string = bd.toString();
        // Only a fraction of two zeros is cut, along with its point; 12.50 stays as it is.
        if (string.length() > 3 && string.charAt(string.length() - 3) == 46
                && string.charAt(string.length() - 2) == 48 && string.charAt(string.length() - 1) == 48) {
            string = string.substring(0, string.length() - 3);
        }
        return string;
    }

    public static boolean equalsDouble(double price1, double price2) {
        double sub = Math.abs(price1 - price2);
        // The tolerance is absolute, so 9.9999995 and 10 count as equal while 9.99 and 10 do not.
        if (sub < 0.000001) {
            return true;
        }
        return false;
    }

    public static int getVipIcVisibility(CommonBean pBean) {
        // A vip of 1 shows the icon, a vip of 2 shows it only when vipfree is 1, and any other
        // value hides it.
        if (pBean.vip == 1)
            return View.VISIBLE;
        else if (pBean.vip == 2 && pBean.vipfree == 1)
            return View.VISIBLE;
        else
            return View.GONE;
    }

    public static int getPayIcVisibility(CommonBean pBean) {
        if (pBean.vip == 2)
            return View.VISIBLE;
        else
            return View.GONE;
    }

    public static boolean isShowVipIcon(CommonBean commonBean) {
        return commonBean.vip == 1;
    }

    public static void updateVipPayIcon(CommonBean pMain, CommonBean pSlave, View vipIv) {
        if (vipIv == null)
            return;
        if (pSlave == null || pMain == null) {
            vipIv.setVisibility(View.INVISIBLE);
            return;
        }

        // A vip-2 slave takes its visibility from the main bean's flags, and a vip-1 slave yields
        // VISIBLE. Other values, and null beans, use INVISIBLE, which keeps the layout space that
        // GONE would free.
        if (pSlave.vip == 2) {
            vipIv.setVisibility(getVipIcVisibility(pMain));
        } else if (pSlave.vip == 1) {
            vipIv.setVisibility(getVipIcVisibility(pSlave));
        } else {
            vipIv.setVisibility(View.INVISIBLE);
        }

    }

}
