/*
 * Reads typed values from org.json objects and returns the caller's default instead of throwing
 * when the object or key is null or the key is absent. The array and object getters return null in
 * those cases.
 */
package com.melnodex.core.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 读取：缺少的键、JSON null 或 null 对象都返回默认值
 */
public class JsonUtils {

    /**
     * A missing key gives "" (the exception is kept in the signature for callers that catch it).
     */
    public static String getString(JSONObject obj, String key) throws JSONException {
        // Delegates with "" as the default, so the declared JSONException is never thrown here.
        return getString(obj, key, "");
    }

    public static String getString(JSONObject obj, String key, String def) {
        // isNull covers both a missing key and JSON null, so neither one turns into the text
        // "null".
        if (obj == null || key == null || obj.isNull(key)) {
            return def;
        }
        return obj.optString(key, def);
    }

    public static int getInt(JSONObject obj, String key, int def) {
        // optInt also falls back to def when the value can't be read as an int.
        return obj == null || key == null ? def : obj.optInt(key, def);
    }

    public static long getLong(JSONObject obj, String key, long def) {
        return obj == null || key == null ? def : obj.optLong(key, def);
    }

    public static boolean getBoolean(JSONObject obj, String key, boolean def) {
        return obj == null || key == null ? def : obj.optBoolean(key, def);
    }

    public static JSONArray getJsonArray(JSONObject obj, String key) {
        return obj == null || key == null ? null : obj.optJSONArray(key);
    }

    public static JSONObject getJsonObject(JSONObject obj, String key) {
        return obj == null || key == null ? null : obj.optJSONObject(key);
    }
}
