package com.melnodex.child.story4tv.data.parser;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum CurPlaylistParser implements IParseByJson<CurPlaylist> {
	Ins;

    @Override
    public CurPlaylist parse(JSONObject jObject) throws JSONException {
        // A missing "list" key yields null rather than an empty playlist.
        if (jObject == null || !jObject.has("list")) {
            return null;
        }
        CommonBean parent = CommonBeanParser.Ins.parse(JsonUtils.getJsonObject(jObject, "parent"));
        List<CommonBean> list = JsonListParser.parse(jObject, "list", CommonBeanParser.Ins);
        // An absent hasMore counts as true.
        boolean hasMore = JsonUtils.getBoolean(jObject, "hasMore", true);
        CurPlaylist newList = new CurPlaylist(parent, list, 0);
        newList.setHasMore(hasMore);
        return newList;
    }

    @Override
    public JSONObject serialize(CurPlaylist data) {
        if (data == null) {
            return null;
        }

		JSONObject jobj = JsonListParser.serialize(data, CommonBeanParser.Ins);

		try {
            // Parent and hasMore sit alongside the list fields so parse can restore them from the
            // same object.
            jobj.put("parent", CommonBeanParser.Ins.serialize(data.mParentBook));

            jobj.put("hasMore", data.HasMore());
		} catch (JSONException e) {
		}
		return jobj;
	}

}
