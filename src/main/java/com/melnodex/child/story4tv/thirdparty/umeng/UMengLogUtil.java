/*
 * Sends a "wx_code_pay" event with one entry: wxCode is the key and allNumber, as text, is the
 * value.
 */
package com.melnodex.child.story4tv.thirdparty.umeng;

import java.util.HashMap;
import java.util.Map;

public class UMengLogUtil {

    public static void sendUmengWxCodePay(String wxCode, int allNumber) {

        Map<String, String> map = new HashMap<>();

        map.put (wxCode, allNumber+"");

        UMengUtil.sendUMengEvent("wx_code_pay", map);
    }

}
