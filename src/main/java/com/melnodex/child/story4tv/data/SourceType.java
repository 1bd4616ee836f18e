package com.melnodex.child.story4tv.data;

/**
 * 数据类型
 */

public enum SourceType {
    Melnodex("melnodex"), Web("web"), Iqiyi("iqiyi"), Youku("youku");
    private String mCode = "melnodex";

    SourceType(String type) {
        mCode = type;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Matching is exact and case-sensitive. Null, unknown or differently cased codes all fall back
     * to Melnodex.
     */
    public static SourceType parse(String str) {
        if (Youku.getCode().equals(str)) {
            return Youku;
        } else if (Web.getCode().equals(str)) {
            return Web;
        } else if (Iqiyi.getCode().equals(str)) {
            return Iqiyi;
        }
        return Melnodex;
    }

}
