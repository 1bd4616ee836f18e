/*
 * Static helpers that parse a JSON array into a List through an item parser, and write a list back
 * as an object holding "list". The object overloads look up the array by key and hand it to the
 * array overload, so every parse ends in the same loop.
 */
package com.melnodex.child.story4tv.data.parser;

import com.melnodex.core.delegate.IPredicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListParser {

    public static <T, V extends IParseByJson<T>> List<T> parse(JSONArray jArray, V parser, IPredicate<T> predicate) {
        List<T> dataL = new ArrayList<>();
        // A null array gives an empty list, never null.
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); ++i) {
                // Each element has its own try: a non-object entry or a parser's JSONException
                // skips only that element. Other exception types are not caught.
                try {
                    T item = parser.parse(jArray.getJSONObject(i));
                    // Null results are dropped before the predicate sees them.
                    if (item != null && (predicate == null || predicate.isOk(item))) {
                        dataL.add(item);
                    }
                } catch (JSONException e) {
                    continue;
                }
            }
        }
        return dataL;
    }

    public static <T, V extends IParseByJson<T>> List<T> parse(JSONObject jObject, String path, V parser, IPredicate<T> predicate) {
        JSONArray jArray = null;
        try {
            // A missing key or a non-array value leaves jArray null, which gives an empty list.
            // jObject itself must be non-null, as only JSONException is caught.
            jArray = jObject.getJSONArray(path);
        } catch (JSONException e) {
        }
        return parse(jArray, parser, predicate);
    }

    public static <T, V extends IParseByJson<T>> List<T> parse(JSONObject jObject, String path, V parser) {
        return parse(jObject, path, parser, null);
    }


    /**
     * data must be non-null. Items whose serializer returns null are left out, so the output can
     * be shorter than the input.
     */
    public static <T, V extends IParseByJson<T>> JSONObject serialize(List<T> data, V itemParser) {
        JSONArray listArray = new JSONArray();
        for (T item : data) {
            JSONObject jsonObject = itemParser.serialize(item);
            if (jsonObject != null) {
                listArray.put(jsonObject);
            }
        }

        JSONObject lists = new JSONObject();
        try {
            lists.put("list", listArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }
}
