/*
 * Names the login platforms a user can come from and converts each between its int code, a
 * lowercase name and the SHARE_MEDIA share target. DuoUser uses parse(int) for JSON and parcels.
 * getShareMedia and parse(SHARE_MEDIA) bridge to the share enum, where only QQ and WEIXIN have
 * counterparts.
 */
package com.melnodex.child.story4tv.data.user;

import com.melnodex.core.utils.StringUtil;

/**
 * Codes are exchanged as ints in JSON (the saved user too) and parcels; names are lowercase
 * strings. toString and parse(String) must stay in step.
 */
public enum ThirdPlatform {
    UNKNWON(0),
    QQ(1),
    WEIXIN(2),
    HW(3),
    XIAOMI(4),
    PHONE(5),
    WXCODE(6);

    private int mCode = 0;

    ThirdPlatform(int code) {
        mCode = code;
    }

    public int getCode(){
        return mCode;
    }

    public static ThirdPlatform parse(int code) {

        // Linear search over values(). A code with no constant, such as 9, returns null rather
        // than UNKNWON, so callers must handle null.
        for (ThirdPlatform item : ThirdPlatform.values()) {
            if (code == item.mCode) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Code 0 falls to "unknown", and parse(String) maps that back to UNKNWON, so the round
        // trip holds for every constant.
        switch (mCode) {
            case 1:
                return "qq";
            case 2:
                return "wx";
            case 3:
                return "hw";
            case 4:
                return "xiaomi";
            case 5:
                return "phone";
            case 6:
                return "wxcode";
            default:
                return "unknown";
        }
    }

    public static ThirdPlatform parse(String src) {

        // Matching is case-insensitive, so "WX" gives WEIXIN. Null, empty or unmatched names give
        // UNKNWON, never null.
        if (StringUtil.isNullOrEmpty(src)) {
            return UNKNWON;
        }

        String low = src.toLowerCase();

        if (low.equals("qq")) {
            return QQ;
        }
        if (low.equals("wx")) {
            return WEIXIN;
        }

        if (low.equals("hw")) {
            return HW;
        }

        if (low.equals("xiaomi")) {
            return XIAOMI;
        }

        if (low.equals("phone")) {
            return PHONE;
        }

        if (low.equals("wxcode")) {
            return WXCODE;
        }

        return UNKNWON;
    }

    public static ThirdPlatform parse(SHARE_MEDIA src){
        switch (src){
            case QQ:return QQ;
            case WEIXIN:return WEIXIN;
            default:return UNKNWON;
        }
    }

    public SHARE_MEDIA getShareMedia(){
        // Only QQ and WEIXIN have a share target; every other platform returns null.
        switch (mCode){
            case 1:return   SHARE_MEDIA.QQ;
            case 2:return   SHARE_MEDIA.WEIXIN;
            default:return null;
        }
    }

}
