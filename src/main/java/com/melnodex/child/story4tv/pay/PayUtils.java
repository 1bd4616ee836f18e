/*
 * Builds the purchase-list part of a request map: each PayItemBean becomes a small map, and the
 * list of these maps is stored under the key glist.
 */
package com.melnodex.child.story4tv.pay;

import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.gson.PayItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayUtils {

    public static final int GTYPE_ALBUM = 5;

    public static final int GTYPE_VIP = 1;

    /**
     * 将购买列表数据加入到Map里
     */
    public static void listAddToMap(List<PayItemBean> gList, HashMap<String, Object> dMap) {
        // A null map or an empty list leaves the map untouched, so an earlier glist entry stays.
        if (dMap == null || ListUtils.isEmpty(gList)) {
            return;
        }

        ArrayList<Map<String, Object>> buyInfoList = new ArrayList<>();
        for (PayItemBean bean : gList) {
            Map<String, Object> gidMap = new HashMap<>();
            gidMap.put("gid", bean.getGid());
            gidMap.put("gtype", bean.getGtype());
            // method is sent only for album goods (gtype 5), and count only when above 1, so a
            // single VIP item carries just gid and gtype.
            if (bean.getGtype() == GTYPE_ALBUM) {
                gidMap.put("method", bean.getMethod());
            }
            if (bean.getCount() > 1) {
                gidMap.put("count", bean.getCount());
            }
            buyInfoList.add(gidMap);
        }
        dMap.put("glist", buyInfoList);
    }
}
