/*
 * Builds cached GET requests for the bb.php catalogue endpoint. Every URL gets an empty grade
 * parameter followed by the shared parameters from getCommonParams. The chain of makeDuoUrl
 * overloads fills in defaults: the shared expiry pair from UrlManager, adding grade to the cache
 * key, and the phone flag. The static canSendUserInfo flag decides whether device identifiers go
 * into the shared parameters.
 */
package com.melnodex.child.story4tv.network;

import android.os.Build;
import android.text.TextUtils;

import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.core.utils.StringUtil;

/**
 * 管理访问URL
 */
public class UrlManagerPhone {

    /**
     * When false, getCommonParams leaves out both the androidid and user fields.
     */
    public static boolean canSendUserInfo = true;

    /**
     * 儿歌地址（新）
     **/
    private static String BASE_DATA_HOST_V1_NEW = UrlManager.BASE_HOST_NEW + "/baby/v1/bb.php?";

    // 首页标题,
    public static DuoUrl getMainTabs() {
        StringBuilder sb = new StringBuilder();
        sb.append("type=maintab");
        sb.append("&interver=4");
        // With append set to false, the cache key stays "type=maintab&interver=4" without the
        // grade suffix. The URL gets "&grade=" because the query does not end in "?".
        return makeDuoUrl(BASE_DATA_HOST_V1_NEW + sb.toString(), sb.toString(), UrlManager.DEFAULT_GRANU,
                UrlManager.DEFAULT_VALUE, sb.toString(), false);
    }

    private static DuoUrl makeDuoUrl(String url, String key, String params) {
        return makeDuoUrl(url, key, UrlManager.DEFAULT_GRANU, UrlManager.DEFAULT_VALUE, params);
    }

    private static DuoUrl makeDuoUrl(String url, String key, int granu, int value, String params) {
        return makeDuoUrl(url, key, granu, value, params, true);
    }

    private static DuoUrl makeDuoUrl(String url, String key, int granu, int value, String params, boolean append) {
        return makeDuoUrl(url, key, granu, value, params, append, false);
    }

    private static DuoUrl makeDuoUrl(String url, String key, int granu, int value, String params,
                                     boolean append, boolean includeUserParam) {
        DuoUrl duoUrl = new DuoUrl();
        StringBuilder sb = new StringBuilder();
        // The separator depends on the URL: one ending in "?" gets "grade=", and any other URL
        // gets "&grade=". The value of grade is left empty.
        if (url != null && !url.endsWith("?")) {
            sb.append("&");
        }
        sb.append("grade=");
        String postParam = sb.toString();
        duoUrl.setUrl(addCommonParam(url + postParam, includeUserParam));
        if (!StringUtil.isNullOrEmpty(key)) {
            // When append is true, the same grade fragment is added to the cache key, so the key
            // follows the URL's shape.
            String newkey = append ? (key + postParam) : key;
            duoUrl.setCacheKey(newkey);
            duoUrl.setExpireGranu(granu);
            duoUrl.setExpireValue(value);
        }
        return duoUrl;
    }

    public static String addCommonParam(String url, boolean phoneParam) {
        return url + getCommonParams(phoneParam);
    }

    public static String getCommonParams(boolean phoneParam) {

        StringBuilder sb = new StringBuilder();
        sb.append("&prod=");
        sb.append(AppContext.VERSION_NAME);
        sb.append("&corp=melnodex");
        sb.append("&source=");
        sb.append(AppContext.INSTALL_SOURCE);
        sb.append("&sdkv=");
        sb.append(Build.VERSION.SDK_INT);
        // A false phoneParam adds ver=1; the default chain passes false.
        if (!phoneParam) {
            sb.append("&ver=");
            sb.append(1);
        }
        sb.append("&appid=");
        sb.append(UrlManager.APP_ID);

        if (canSendUserInfo) {
            // The Android id is sent only when the "key_pricavy" preference is true. The device id
            // is sent only when it is non-empty.
            if (AppSPUtils.loadPrefBoolean("key_pricavy", false)) {
                sb.append("&androidid=");
                sb.append(AppContext.ANDROID_ID);
            }
            if (!TextUtils.isEmpty(AppContext.DEVICE_ID)) {
                sb.append("&user=");
                sb.append(AppContext.DEVICE_ID);
            }
        }
        // The user id is added for any current user, even one whose uid is not positive.
        if (UserMgr.getIns().getCurUser() != null) {
            sb.append("&userid=");
            sb.append(UserMgr.getIns().getCurUser().getUid());
        }
        sb.append("&protect=");
        sb.append(1);
        return sb.toString();
    }

}
