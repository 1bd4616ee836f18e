/*
 * Builds DuoHttpRequest objects, one with JsonTranslater and one with EncryptTranslater. Each call
 * returns a new request because a request keeps its own URL, listeners and flags, while the
 * translater comes from getIns().
 */
package com.melnodex.child.story4tv.network;

import com.melnodex.child.story4tv.data.trans.EncryptTranslater;
import com.melnodex.child.story4tv.data.trans.JsonTranslater;

import org.json.JSONObject;

/**
 * 各种HttpRequest的构造
 **/
public class RequestPovider {

    public static DuoHttpRequest<JSONObject, JsonTranslater> byJson() {
        return new DuoHttpRequest<JSONObject, JsonTranslater>(
                JsonTranslater.getIns());
    }

    public static DuoHttpRequest<JSONObject, EncryptTranslater> byEncrypJson() {
        return new DuoHttpRequest<JSONObject, EncryptTranslater>(
                EncryptTranslater.getIns());
    }
}
