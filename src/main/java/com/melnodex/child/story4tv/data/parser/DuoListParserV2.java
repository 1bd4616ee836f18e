/*
 * Reads a paged list from one JSON object. It takes paging from "hasmore" and "curpage", then
 * parses the array under tag with itemParser. Each item can be filtered by predicate and replaced
 * by action's result before it is added. serialize writes items under "list" only.
 */
package com.melnodex.child.story4tv.data.parser;

import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.core.delegate.IAction;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuoListParserV2<T> implements IDuoListParser<T> {
    @Override
    public DuoList<T> parse(JSONObject jObject, String tag, IParseByJson<T> itemParser, IPredicate<T> predicate, IAction<T> action) {
        // A null object gives null, but a missing or non-array tag gives an empty list with paging
        // already set.
        if (jObject == null)
            return null;

        DuoList<T> dataList = new DuoList<>();

        dataList.setHasMore(JsonUtils.getInt(jObject, "hasmore", 0) == 1);
        // An absent "curpage" counts as page 1.
        int curPage = JsonUtils.getInt(jObject, "curpage", 1);
        dataList.setCurPage(curPage);

        JSONArray jArr = null;
        try {
            jArr = jObject.getJSONArray(tag);
        } catch (Exception e) {
        }

        if (jArr == null)
            return dataList;
        try {
            int length = jArr.length();
            // The first exception ends the loop and keeps what was added before it: a failure at
            // index 3 leaves only items 0 to 2 that passed the predicate.
            for (int i = 0; i < length; ++i) {
                T item = itemParser.parse(jArr.getJSONObject(i));
                if (predicate == null || predicate.isOk(item)) {
                    // action gets null as its second argument, and its return value is what gets
                    // stored.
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
        JSONObject jsonLists = new JSONObject();
        JSONArray list = new JSONArray();
        // data must be non-null. Paging is not written, so parsing this output back with tag
        // "list" gives hasmore false and page 1.
        for (T item : data) {
            list.put(itemParser.serialize(item));
        }

        try {
            jsonLists.put("list", list);
        } catch (JSONException e) {
        }
        return jsonLists;
    }
}
