/*
 * Payment channels, each paired with the code it uses on the wire. toString returns that code, and
 * parse maps a code back to its constant.
 */
package com.melnodex.child.story4tv.pay.data;

import android.text.TextUtils;

import com.melnodex.core.utils.StringUtil;

public enum PayChannel {
    Ali("zfb"),
    Wx("wx"),
    Yinhe("yinhe"), //银河
    HuanWang("huan_pay"), //环网
    Shafa("shafa"),
    WxCode("wx_native") //微信扫码付款
    ;

    private String mChannel;

    PayChannel(String pChannel) {
        mChannel = pChannel;
    }

    @Override
    public String toString() {
        return mChannel;
    }

    public static PayChannel parse(String s) {
        if (StringUtil.isNullOrEmpty(s)) {
            return null;
        }

        // Matching is exact and case-sensitive. Both ali and zfb give Ali, while null, empty or
        // unknown codes give null.
        if (s.equals("ali") || TextUtils.equals(s, "zfb")) {
            return Ali;
        } else if (s.equals("wx")) {
            return Wx;
        } else if (s.equals("wx_native")) {
            return WxCode;
        } else if (s.equals("yinhe")) {
            return Yinhe;
        } else if (s.equals("huan_pay")) {
            return HuanWang;
        } else if (s.equals("shafa")) {
            return Shafa;
        }
        return null;
    }
}
