package com.melnodex.base.lang;

import java.util.Locale;

/**
 * 简繁转换：仅当系统语言为 zh_TW 时按下表逐字转换，其他语言原样返回
 */
public class DuoLangUtils {
    // one-to-one pairs, same index in both strings
    private static final String CN = "儿动画视频听乐学习国语会员们说话开关门时间长东车马鸟鱼龙猪爱亲这个来对发现点击买卖费务网络请确认设错误录户观历热经诗数级岁宝贝妈过么还没页载删缓败与为无线扫码维";
    private static final String TW = "兒動畫視頻聽樂學習國語會員們說話開關門時間長東車馬鳥魚龍豬愛親這個來對發現點擊買賣費務網絡請確認設錯誤錄戶觀歷熱經詩數級歲寶貝媽過麼還沒頁載刪緩敗與為無線掃碼維";

    public static String ConvertCN2TW(String s) {
        return isTW() ? map(s, CN, TW) : s;
    }

    public static String ConvertTW2CN(String s) {
        return isTW() ? map(s, TW, CN) : s;
    }

    private static boolean isTW() {
        Locale l = Locale.getDefault();
        return "zh".equals(l.getLanguage()) && "TW".equals(l.getCountry());
    }

    private static String map(String s, String from, String to) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int idx = from.indexOf(c);
            sb.append(idx < 0 ? c : to.charAt(idx));
        }
        return sb.toString();
    }
}
