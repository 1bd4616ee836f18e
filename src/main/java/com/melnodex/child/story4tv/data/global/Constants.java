/*
 * Integer constants, grouped into the nested Method class of per-type method codes and top-level
 * request ids for tab pages. Nothing here computes anything, so these values must match whatever
 * compares against them.
 */
package com.melnodex.child.story4tv.data.global;

/**
 * Title: Constants
 * Description: 常量定义
 */
public class Constants {

    /**
     * 各类型数据的gson方法
     */
    public static class Method {
        /**
         * The nine values are all distinct; a new code that reused one could not be told apart
         * wherever codes are compared.
         */
        public static final int AUDIO_LIST = 1;
        public static final int METHOD_CATEGORY = 100;
        public static final int METHOD_PICTURE = 19;
        public static final int METHOD_PICTURE_LIST = 18;
        public static final int METHOD_VEDIO_LIST = 15;
        public static final int METHOD_VIDEO = 16;
        public static final int METHOD_ALBUM_LIST = 21;
        public static final int METHOD_AUDIO_SET = 26;
        public static final int METHOD_GAME_LIST = 27;
    }

    //各tab页面的接口ID
    public static final int REQUEST_ID_SEARCH_ROOT = 7;//搜索api
    public static final int REQUEST_ID_MINE_ROOT = 8;
}
