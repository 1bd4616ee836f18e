/*
 * String constants used as event names and configuration keys. Each value is the literal
 * identifier that callers pass on, so changing a value, not the field name, changes what is
 * recorded or looked up. All values are distinct.
 */
package com.melnodex.child.story4tv.data.global;

public class UmIds {
    public static final String EVENT_LOGIN = "login";
    /**
     * The value cannot always be derived from the field name: here the "event_" prefix is kept,
     * while EVENT_LOGIN is just "login".
     */
    public static final String EVENT_SHARE = "event_share";
    public static final String EVENT_TX_PLAYER_VIDEO = "tx_player_video";
    public static final String EVENT_TT_PLAYER_VIDEO = "tt_player_video";
    public static final String EVENT_TX_PLAYER_INIT = "tx_player_init";
    public static final String EVENT_SEARCH_CONTENT = "search_content";
    public static final String EVENT_SEARCH_RESULT_CLICK_VIDEO = "search_result_click_video";//点击视频
    public static final String EVENT_SEARCH_RESULT_CLICK_COLL = "search_result_click_coll";//点击专辑
    /**
     * The value "speed_info" does not follow the field name.
     */
    public static final String EVENT_SPEED = "speed_info";
    public static final String EVENT_DOWNLOAD_SRC = "download_src";
    public static final String EVENT_PLAY_SRC = "play_src";
    public static final String EVENT_LOGIN_TYPE = "login_type";

    /**
     * From here, names without the EVENT prefix hold configuration and display keys, mixed with
     * further EVENT names.
     */
    public static final String CONFIG_HIDE_CHANNEL_ID = "hide_channel_id";
    public static final String CHANNEL_SHOW_YOUKU_AD = "channel_show_youku_ad";
    public static final String CHANNEL_SHOW_APPX_AD = "channel_show_appx_ad";
    public static final String VERSION_SHOW_APPX_AD = "version_show_appx_ad";
    public static final String SEARCH_HOT_KEY = "search_hot_key";
    public static final String EVENT_SELECT_SEARCH_RESULT = "select_search_result";
    public static final String EVENT_DEVICE_UI_TYPE = "device_ui_type";
    public static final String EVENT_ANIMATOR_SUPPORT = "animator_support";
    public static final String EVENT_DEVICE_UI_PHONE = "device_ui_phone";
    public static final String EVENT_CHECK_265 = "check_265";
    public static final String EVENT_PLAYER_265_TX = "player_265_tx";
    public static final String EVENT_PLAYER_265_TT = "player_265_tt";
    public static final String TIPS_SHARE = "tips_share";
    public static final String SHOW_SHARE_DD = "show_share_dd";
    public static final String EVENT_BUY_VIP_RESULT = "buy_vip_result";
    /**
     * These two fields are referenced by their exact names as declared, even though their values
     * follow the usual lowercase pattern.
     */
    public static final String EVENNT_CLEAR_CACHE_VIDEO = "clear_cache_video";
    public static final String EVENNT_VIDEO_CACHE_416 = "video_cache_416";
    public static final String EVENT_SEARCH_RESULT_CLICK_RAND = "search_result_click_rand";
    public static final String EVENT_MAIN_TOP_TAB_EXCEPTION = "main_top_tab_exception";
    public static final String AVAILABLE_SPACE = "available_space";
    public static final String EVENT_USE_INTERNAL_STORAGE = "use_internal_storage";
    public static final String EVENT_RV_UPDATE = "rv_update";
    public static final String EVENT_WX_SCAN_CODE = "wx_scan_code";
    public static final String EVENT_WX_CODE_PAY = "wx_code_pay";
    public static final String EVENT_VIP_PLAY_CHECK = "vip_play_check";

}
