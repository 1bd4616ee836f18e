// Stand-in for the Umeng analytics SDK (com.umeng.analytics): nothing is sent; every call is written to
// android.util.Log with tag "UmengStandIn".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    static final String TAG = "UmengStandIn";

    public static void setSessionContinueMillis(long millis) {
        Log.i(TAG, "setSessionContinueMillis " + millis);
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + name(context));
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }

    /**
     * This stub only logs. The Umeng SDK's version saves pending statistics before the app kills
     * its own process.
     */
    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.i(TAG, "onEventValue " + eventId + " " + map + " " + value);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
