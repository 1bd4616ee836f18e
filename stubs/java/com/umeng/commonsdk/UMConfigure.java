// Stand-in for the Umeng common SDK (com.umeng.commonsdk): takes the set-up calls and writes them to
// android.util.Log (tag "UmengStandIn"); the device id is a random UUID kept in the app's preferences.
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class UMConfigure {

    private static final String TAG = "UmengStandIn";

    public static void preInit(Context context, String appKey, String channel) {
        Log.i(TAG, "preInit key=" + appKey + " channel=" + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init key=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    public static synchronized String getUMIDString(Context context) {
        SharedPreferences sp = context.getSharedPreferences("umeng_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("umid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("umid", id).apply();
        }
        Log.i(TAG, "getUMIDString " + id);
        return id;
    }
}
