/*
 * Turns raw response bytes into a JSON object by cutting off trailing script markup, decrypting,
 * applying simplified-to-traditional Chinese conversion and parsing. It also converts JSON objects
 * to and from cache bytes as plain text, with no decryption. One shared instance is reached
 * through getIns. getData returns the parsed object with its sign and retCode fields in a
 * TransResult.
 */
package com.melnodex.child.story4tv.data.trans;

import com.melnodex.base.lang.DuoLangUtils;
import com.melnodex.child.story4tv.base.utils.MagicCrypt;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptTranslater implements IDataTranslater<JSONObject> {

    @Override
    public TransResult<JSONObject> getData(byte[] src) {
        TransResult<JSONObject> res = new TransResult<>();
        String jsonStr = new String(src);
        // Empty input yields null, not a TransResult.
        if (StringUtil.isNullOrEmpty(jsonStr))
            return null;

        try {
            int pos = jsonStr.indexOf("<script");
            // A marker is cut only when it appears after the first character, so
            // "{...}<script>..." keeps "{...}".
            if (pos > 0) {
                jsonStr = jsonStr.substring(0, pos);
            }

            // 先解密，再做简繁转换
            // A failed decryption leaves the trimmed text; a failed conversion leaves the
            // decrypted text.
            jsonStr = MagicCrypt.decryptString(jsonStr);

            jsonStr = DuoLangUtils.ConvertCN2TW(jsonStr);
        } catch (Exception e) {
            // 处理失败时按当前文本继续解析
        }

        try {
            JSONObject json = new JSONObject(jsonStr);

            res.Data = json;
            res.Sig = JsonUtils.getString(json, "sign", "");
            // This translater reads the code from retCode, falling back to 200. A parse failure
            // leaves Data and Sig null and RetCode at 0.
            res.RetCode = JsonUtils.getInt(json, "retCode", 200);

        } catch (JSONException ex) {
            res.Sig = null;
        } catch (Exception e) {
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
            // Running out of memory while encoding yields null rather than throwing.
            res = obj.toString().getBytes();
        } catch (OutOfMemoryError e) {
            res = null;
        }

        return res;
    }

    public static EncryptTranslater getIns() {
        return _ins;
    }

    private EncryptTranslater() {
    }

    private static EncryptTranslater _ins = new EncryptTranslater();
}
