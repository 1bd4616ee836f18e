/*
 * Static helpers that send custom events through MobclickAgent, using App's context. Only the
 * string-parameter overload logs and catches Throwable. The two map overloads let SDK exceptions
 * propagate to the caller.
 */
package com.melnodex.child.story4tv.thirdparty.umeng;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMengUtil {

    private static final String TAG = "UMENG";

    /**
     * 事件统计
     * @param eventID
     * @param eventParam
     */
    public static void sendUMengEvent(String eventID, String eventParam) {
        try {
            AppLog.v(TAG, "UMeng Event: " + eventID + " - " + eventParam);
            MobclickAgent.onEvent(App.getContext(), eventID, eventParam);
        } catch (Throwable tt) {
        }
    }


    /**
     * 事件统计
     * @param id
     * @param map
     */
    public static void sendUMengEvent(String id, Map<String, String> map) {
        MobclickAgent.onEvent(App.getContext(), id, map);
    }


    /**
     * 事件统计,带一个键值参数
     * @param eventID
     * @param key
     * @param param   参数值
     */
    public static void sendUMengEvent(String eventID, String key, String param) {
        // Wraps the single pair in a new map so it is sent as an attribute map. For example, key
        // "k" and param "v" are sent as {k=v}.
        Map<String, String> map = new HashMap<>();
        map.put(key, param);
        MobclickAgent.onEvent(App.getContext(), eventID, map);
    }

}
