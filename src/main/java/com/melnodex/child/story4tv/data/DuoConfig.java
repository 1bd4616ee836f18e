/*
 * Loads remote app configuration into two static holders, VIDEO_PLAY_CONF and UPDATE. init first
 * applies the last JSON cached in shared preferences, then requests the config URL asynchronously.
 * On success it caches and applies the fresh JSON. Errors are ignored, which leaves the cached or
 * default values in place. Preferences are read and written only in the main process, so other
 * processes start from the defaults and see only the network result.
 */
package com.melnodex.child.story4tv.data;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.util.MoveFileUtils;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.core.utils.StringUtil;

import org.json.JSONObject;

public class DuoConfig {
    private final static String KEY_SP_CONFIG = "DUO_CONFIG_JSON";
    private static DuoConfig mIns = null;

    private DuoConfig() {

    }

    /**
     * Creates the single instance lazily under a class lock.
     */
    public static DuoConfig getIns() {

        if (mIns == null) {
            synchronized (DuoConfig.class) {
                if (mIns == null) {
                    mIns = new DuoConfig();
                }
            }
        }
        return mIns;
    }

    public void init() {
        final boolean useSp = MoveFileUtils.isInMainProcess();//仅在主进程读写本地配置

        // Applying the cache before the request gives readers the last known config while the
        // network call is pending. An empty cache, or one that fails to parse, is skipped.
        String conf = loadPrefString(KEY_SP_CONFIG, useSp);
        if (!StringUtil.isNullOrEmpty(conf)) {
            parse(conf);
        }
        DuoUrl configUrl = UrlManager.getConfigUrl();
        AppLog.e("TAG", "config: "+configUrl);
        RequestPovider.byJson().asyncGet(configUrl, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {

                    @Override
                    public void onRemoteResult(JSONObject data) {
                        // Cached as the full response string, the same form that parse reads back
                        // on the next init.
                        savePrefString(KEY_SP_CONFIG, data.toString(), useSp);
                        dealData(data);
                    }
                },

                new HttpRequestListener.ErrorListener() {
                    @Override
                    public void onError(HttpResult re) {

                    }
                });

    }

    /**
     * 解析
     */
    private void parse(String conf) {
        if (StringUtil.isNullOrEmpty(conf)) {
            return;
        }
        try {
            dealData(new JSONObject(conf));
        } catch (Exception e) {

        }
    }

    /**
     * Returns an empty string outside the main process, which init treats as having no cache.
     */
    private static String loadPrefString(String key, boolean useSp) {
        if (!useSp) {
            return "";
        }
        return AppSPUtils.loadPrefString(key);
    }

    private static void savePrefString(String key, String value, boolean useSp) {
        if (!useSp) {
            return;
        }
        AppSPUtils.savePrefString(key, value);
    }


    private void dealData(JSONObject response) {
        AppLog.e("DuoConfig", response.toString());
        AppLog.e("TAG", "config"+response.toString());
        JSONObject json;
        // Only the videoplay and update sections are read, and a missing section keeps the
        // previous values. Within update, a missing onlinever gives 0 and a missing apkurl gives
        // an empty string.
        if (response != null) {
            json = JsonUtils.getJsonObject(response, "videoplay");
            if (json != null) {
                VIDEO_PLAY_CONF.init(json);
            }
            json = JsonUtils.getJsonObject(response, "update");
            if (json != null) {
                UPDATE.onlineVer = json.optInt("onlinever", 0);
                UPDATE.apkUrl = json.optString("apkurl", "");
            }
        }
    }


    public static VideoPlayConf VIDEO_PLAY_CONF = new VideoPlayConf();

    public static Update UPDATE = new Update();

    public static class Update {
        public int onlineVer;
        public String apkUrl;
    }

}
