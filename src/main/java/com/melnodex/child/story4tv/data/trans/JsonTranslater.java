/*
 * Parses plain JSON response bytes into a TransResult that carries the object, its sign field and
 * its ret code. It also converts JSON objects to and from cache bytes, and one shared instance is
 * reached through getIns.
 */
package com.melnodex.child.story4tv.data.trans;

import com.melnodex.core.utils.JsonUtils;
import com.melnodex.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTranslater implements IDataTranslater<JSONObject> {
    @Override
    public TransResult<JSONObject> getData(byte[] src) {
        TransResult<JSONObject> res = new TransResult<JSONObject>();
        String jsonStr = new String(src);
        // Empty input yields null; any other input returns a result object.
        if (StringUtil.isNullOrEmpty(jsonStr))
            return null;

        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
            res.Data = json;
            res.Sig = JsonUtils.getString(json, "sign", "");
            // A missing ret gives 200 and a missing sign gives an empty string. On malformed JSON,
            // Data stays null, Sig is null and RetCode is 0.
            res.RetCode = JsonUtils.getInt(json, "ret", 200);

        } catch (JSONException ex) {
            res.Sig = null;
        }
        return res;
    }

    @Override
    public JSONObject readCache(byte[] data) {
        String jsonStr = new String(data);
        if (StringUtil.isNullOrEmpty(jsonStr)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (Exception e) {
            // Unparseable cache bytes yield null instead of an exception.
            json = null;
        }
        return json;
    }

    @Override
    public byte[] writeCache(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        byte[] res = null;
        try {
            res = obj.toString().getBytes();
        } catch (OutOfMemoryError e) {
            res = null;
        }
        return res;
    }

    public static JsonTranslater getIns() {
        return _ins;
    }

    private JsonTranslater(){

    }

    private static JsonTranslater _ins = new JsonTranslater();
}
