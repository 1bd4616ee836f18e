/*
 * Works like DuoListParserV2, but first moves to the object at path inside rootJson. It then reads
 * "hasmore", "curpage" and the fixed "data" array from that nested object.
 */
package com.melnodex.child.story4tv.data.parser;

import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.core.delegate.IAction;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuoListParserV4<T> implements IDuoListParser<T> {
    @Override
    public DuoList<T> parse(JSONObject rootJson, String path, IParseByJson<T> itemParser, IPredicate<T> predicate, IAction<T> action) {
        if (rootJson == null)
            return null;
        JSONObject jObject = null;
        // A lookup that throws or finds nothing returns null rather than an empty list.
        try {
            jObject = JsonUtils.getJsonObject(rootJson, path);
        } catch (Exception e) {
            return null;
        }

        if (jObject == null)
            return null;

        DuoList<T> dataList = new DuoList<>();

        // Paging comes from the nested object, not from rootJson.
        dataList.setHasMore(JsonUtils.getInt(jObject, "hasmore", 0) == 1);
        int curPage = JsonUtils.getInt(jObject, "curpage", 1);
        dataList.setCurPage(curPage);

        JSONArray jArr = null;
        try {
            jArr = jObject.getJSONArray("data");
        } catch (Exception e) {
        }

        // A missing "data" array gives an empty list that still carries the paging values.
        if (jArr == null)
            return dataList;
        try {
            int length = jArr.length();
            // The first exception stops the loop and keeps items already added; action gets null
            // as its second argument.
            for (int i = 0; i < length; ++i) {
                T item = itemParser.parse(jArr.getJSONObject(i));
                if (predicate == null || predicate.isOk(item)) {
                    if (action != null)
                        item = action.work(item, null);
                    dataList.add(item);
                }
            }
        } catch (Exception e) {
        }
        return dataList;
    }

    @Override
    public JSONObject serialize(DuoList<T> data, IParseByJson<T> itemParser) {
        return null;
    }
}
