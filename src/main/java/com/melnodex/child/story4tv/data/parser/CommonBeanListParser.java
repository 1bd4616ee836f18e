/*
 * Turns a response object into a DuoList of CommonBean. Items come from its "list" array through a
 * CommonBeanParser chosen by the response's "cdnhost". Each item gets the caller's path, and a
 * "hasmore" value of 1 marks more pages.
 */
package com.melnodex.child.story4tv.data.parser;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 通用 bean 的解析；
 */

public enum  CommonBeanListParser {
    /**
     * The single constant makes the enum a singleton.
     */
    Ins;

    public DuoList<CommonBean> parse(JSONObject jObject) {
        return parse(jObject, "");
    }

    public DuoList<CommonBean> parse(JSONObject jObject, String remainParam) {
        // A null response gives null, while a missing or bad "list" gives an empty list.
        if (jObject == null)
            return null;

        DuoList<CommonBean> dataList = new DuoList<>();
        List<CommonBean> beanL = JsonListParser.parse(jObject, "list", CommonBeanParser.getIns(JsonUtils.getString(jObject, "cdnhost", "")));
        if (beanL != null)
            dataList.addAll(beanL);

        // Overwrites mFrPath on every item; the one-argument parse stamps "".
        for (CommonBean bean : dataList) {
            bean.mFrPath = remainParam;
        }

        dataList.setHasMore(JsonUtils.getInt(jObject, "hasmore", 0) == 1);
        return dataList;
    }


    public JSONObject serialize(DuoList<CommonBean> data) {
        return null;
    }

}
