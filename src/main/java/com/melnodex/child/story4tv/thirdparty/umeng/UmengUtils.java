/*
 * Static entry points for SDK setup. preInit calls UMConfigure.preInit with the app key and
 * channel, and init delegates to the shared Analytics instance.
 */
package com.melnodex.child.story4tv.thirdparty.umeng;

import android.content.Context;

import com.melnodex.child.story4tv.AppContext;
import com.umeng.commonsdk.UMConfigure;

public class UmengUtils {

    public static Analytics Ins_Analytics = Analytics.Ins;

    public static void init(Context context) {
        Ins_Analytics.init(context);
    }

    public static void preInit(Context context) {
        UMConfigure.preInit(context, AppContext.UMENG_KEY, AppContext.UMENG_CHANNEL);
    }



}
