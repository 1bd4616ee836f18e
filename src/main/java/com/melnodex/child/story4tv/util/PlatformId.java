/*
 * Holds an app id and secret pair per platform in public final fields. WeiXin is the only
 * constant.
 */
package com.melnodex.child.story4tv.util;

public enum PlatformId {
    WeiXin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET"),;
    public final String AppId;
    public final String AppSecret;

    PlatformId(String appId, String appSecret){
        this.AppId = appId;
        AppSecret = appSecret;
    }
}
