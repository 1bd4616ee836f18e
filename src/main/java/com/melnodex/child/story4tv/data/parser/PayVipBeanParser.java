/*
 * Reads one VIP purchase option from JSON into a PayVipBean, using 0 or "" for any missing key.
 */
package com.melnodex.child.story4tv.data.parser;

import com.melnodex.child.story4tv.gson.PayVipBean;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayVipBeanParser implements IParseByJson<PayVipBean> {
    @Override
    public PayVipBean parse(JSONObject jObject) throws JSONException {
        // A null object gives null, which JsonListParser leaves out of its list.
        if (jObject == null) {
            return null;
        }
        PayVipBean payVipBean = new PayVipBean();
        // Both price values are read as whole ints, so a fractional JSON number is not kept whole.
        payVipBean.setPrice(JsonUtils.getInt(jObject, "price", 0));
        payVipBean.setOriprice(JsonUtils.getInt(jObject, "oriprice", 0));
        payVipBean.setName(JsonUtils.getString(jObject, "name", ""));
        payVipBean.setDes(JsonUtils.getString(jObject, "des", ""));
        payVipBean.setId(JsonUtils.getInt(jObject, "id", 0));
        // The key is matched exactly, in the case shown.
        payVipBean.setTagUrl(JsonUtils.getString(jObject, "tagUrl", ""));
        return payVipBean;
    }

    @Override
    public JSONObject serialize(PayVipBean data) {
        return null;
    }
}
