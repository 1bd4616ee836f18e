/*
 * Two-way converter between one JSON object and one item of type T.
 */
package com.melnodex.child.story4tv.data.parser;

import org.json.JSONException;
import org.json.JSONObject;

public interface IParseByJson<T> {

    T parse(JSONObject jObject) throws JSONException;
    JSONObject serialize(T data);
}
