/*
 * Converts a current playlist to and from JSON. parse reads the parent object, the item array
 * under "list" and a hasMore flag that defaults to true, then builds a CurPlaylist from them.
 * serialize writes the items through JsonListParser and then adds the parent and hasMore entries
 * to the same object.
 */
package com.melnodex.child.story4tv.data.parser;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public enum CurPlaylistParser implements IParseByJson<CurPlaylist> {
	Ins;

    @Override
    public CurPlaylist parse(JSONObject jObject) throws JSONException {
        // Input without a "list" key yields null rather than an empty playlist.
        if (jObject == null || !jObject.has("list")) {
            return null;
        }
        CommonBean parent = CommonBeanParser.getIns().parse(JsonUtils.getJsonObject(jObject, "parent"));
        DuoList<CommonBean> list = new DuoList<>();
        list.addAll(JsonListParser.parse(jObject, "list", CommonBeanParser.getIns()));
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

		// The parent and hasMore entries are added to the object that JsonListParser returns, so
		// parse can read all three back from one object.
		JSONObject jobj = JsonListParser.serialize(data, CommonBeanParser.getIns());

		try {
            jobj.put("parent", CommonBeanParser.getIns().serialize(data.mParentBook));

            jobj.put("hasMore", data.HasMore());
		} catch (JSONException e) {
		}
		return jobj;
	}

}
