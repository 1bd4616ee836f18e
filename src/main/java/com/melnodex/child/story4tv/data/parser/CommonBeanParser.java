/*
 * Maps one JSON item to a CommonBean and back. Relative urls for downloads, images, the trial and
 * the play list are resolved against the cdnHost this instance holds, so getIns keeps one cached
 * parser per host. parse gives a default for each absent key, takes the playkey for Youku items
 * and sorts the attached play list. serialize writes most fields back under the same keys, with
 * the play list nested under "plist".
 */
package com.melnodex.child.story4tv.data.parser;

import android.text.TextUtils;

import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.data.BeanUtils;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.gson.VideoInfo;
import com.melnodex.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个数据的解析
 */
public class CommonBeanParser implements IParseByJson<CommonBean> {

    /**
     * Keyed by host string, or by EMPTY for the host-less parser; entries are added on first
     * request and never removed.
     */
    private static HashMap<String, CommonBeanParser> sInsMap = new HashMap<>();
    /**
     * Map key of the shared parser that has no cdnHost. A host of "default" holds no "http", so it
     * resolves here anyway.
     */
    private static String EMPTY = "default";

    public CommonBean parse(JSONObject item) throws JSONException {
        // A null item gives null, which JsonListParser then leaves out of its list.
        if (item == null)
            return null;
        CommonBean bean = new CommonBean();

        bean.mName = JsonUtils.getString(item, "name", "");
        // Resolved through BeanUtils.getTrulyUrl with this instance's cdnHost, which is null for
        // the default instance.
        bean.mUrl = BeanUtils.getTrulyUrl(cdnHost, JsonUtils.getString(item, "downurl", ""));
        bean.mRid = JsonUtils.getInt(item, "id", 0);
        bean.mAlbumId = JsonUtils.getInt(item, "pid", 0);
        bean.mMethod = JsonUtils.getInt(item, "method", 0);
        // An absent "playcnt" counts as 10, not 0.
        bean.mPlayCount = JsonUtils.getLong(item, "playcnt", 10);
        bean.mDuration = JsonUtils.getInt(item, "duration", 0);
        bean.mArtist = JsonUtils.getString(item, "artist", "");
        bean.mFileSize = JsonUtils.getInt(item, "filesize", 0);
        bean.mScore = JsonUtils.getString(item, "score", "0");
        bean.mImgUrl = BeanUtils.getTrulyUrl(cdnHost, JsonUtils.getString(item, "pic", ""));
        bean.mImgHUrl = BeanUtils.getTrulyUrl(cdnHost, JsonUtils.getString(item, "pic_h", ""));
        bean.mImgVUrl = BeanUtils.getTrulyUrl(cdnHost, JsonUtils.getString(item, "pic_v", ""));
        bean.mNavPic = BeanUtils.getTrulyUrl(cdnHost, JsonUtils.getString(item, "navpic",""));
        bean.mStartPic = BeanUtils.getTrulyUrl(cdnHost, JsonUtils.getString(item, "starpic", ""));
        // A missing or unknown restype becomes Melnodex.
        bean.mResSrc = SourceType.parse(JsonUtils.getString(item, "restype", SourceType.Melnodex.getCode()));
        // For Youku items, mUrl becomes "playkey" when present; otherwise it keeps the resolved
        // downurl.
        if (SourceType.Youku.equals(bean.mResSrc)) {
            bean.mUrl = JsonUtils.getString(item, "playkey", bean.mUrl);
        }

        JsonUtils.getInt(item, "isLeaf", 0);
        bean.mCreateYear = JsonUtils.getString(item, "tvYear", "");
        bean.mArea = JsonUtils.getString(item, "area", "");
        bean.mLang = JsonUtils.getString(item, "lang", "");
        // An absent "isend" counts as ended (default 1); 0 or below is false and any positive
        // value is true, so 2 gives true.
        bean.isEnd = JsonUtils.getInt(item, "isend", 1) <= 0 ? false : true;
        bean.mChildNum = JsonUtils.getInt(item, "tracks", 0);
        // A "tracks" of 0 or absent falls back to "total". Because serialize writes the count only
        // as "total", a round trip keeps it.
        if (bean.mChildNum == 0) {
            bean.mChildNum = JsonUtils.getInt(item, "total", 0);
        }
        bean.mDesc = JsonUtils.getString(item, "desc", "");
        bean.vip = JsonUtils.getInt(item, "vip", 0);
        bean.vipfree = JsonUtils.getInt(item, "vipfree", 0);
        bean.buytype = JsonUtils.getInt(item, "buytype", 0);
        bean.mTags = JsonUtils.getInt(item, "tags", 0);

        bean.mTrail = BeanUtils.getTrulyUrl(cdnHost, JsonUtils.getString(item, "trial"));

        // When "plist" is present, a new list replaces mVideoInfos even if no entry parses.
        // Entries that throw or parse to null are skipped, and each remaining url is then resolved
        // in place.
        JSONArray playList = JsonUtils.getJsonArray(item, "plist");
        if (playList != null) {
            List<VideoInfo> playlistV = JsonListParser.parse(playList, new VideoInfoParser(), null);
            bean.mVideoInfos = new ArrayList<>();
            if (!ListUtils.isEmpty(playlistV)) {
                bean.mVideoInfos.addAll(playlistV);
            }
            if (bean.mVideoInfos != null && bean.mVideoInfos.size() > 0) {
                for (VideoInfo vInfo : bean.mVideoInfos) {
                    vInfo.setUrl(BeanUtils.getTrulyUrl(cdnHost, vInfo.getUrl()));
                }
            }
        }

        // Orders by VideoInfo's own comparison, so the stored order can differ from the order in
        // "plist".
        Collections.sort(bean.mVideoInfos);
        return bean;
    }


    /**
     * data must be non-null. The "child" key is written here though parse does not read it.
     */
    public JSONObject serialize(CommonBean data) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", data.mName);
        map.put("downurl", data.mUrl);
        map.put("id", data.mRid);
        map.put("child", data.mChildType);
        map.put("method", data.mMethod);
        map.put("playcnt", data.mPlayCount);
        map.put("duration", data.mDuration);
        map.put("artist", data.mArtist);
        map.put("filesize", data.mFileSize);
        map.put("score", data.mScore);
        map.put("pic", data.mImgUrl);
        map.put("pic_h", data.mImgHUrl);
        map.put("navpic", data.mNavPic);
        map.put("starpic", data.mStartPic);
        map.put("restype", data.mResSrc);
        map.put("tvYear", data.mCreateYear);
        map.put("area", data.mArea);
        map.put("lang", data.mLang);
        map.put("total", data.mChildNum);
        map.put("desc", data.mDesc);
        map.put("vip", data.vip);
        map.put("vipfree", data.vipfree);
        map.put("buytype", data.buytype);
        map.put("tags", data.mTags);
        map.put("trial", data.mTrail);


        // "plist" is always written, as an empty array when there are no infos, so reparsing gives
        // an empty list rather than none.
        JSONObject jObj = new JSONObject(map);
        JSONArray playL = new JSONArray();
        if (data.mVideoInfos != null) {
            for (VideoInfo info : data.mVideoInfos) {
                playL.put(info.toJSONObject());
            }
        }

        // A failed put is only printed; the object is then returned without "plist".
        try {
            jObj.put("plist", playL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj;
    }

    private String cdnHost;

    /**
     * Instances are shared through the cache, so changing the host here affects every caller
     * holding this instance.
     */
    public void setCdnhost(String cdnhost) {
        cdnHost = cdnhost;
    }

    /**
     * Returns the shared default instance, which has no cdnHost.
     */
    public static CommonBeanParser getIns() {
        return getIns(null);
    }

    /**
     * A null or empty host, or one without "http", gets the shared default instance. Any other
     * host gets its own instance, created on first request and reused after. Matching is exact, so
     * host strings that differ only in case get two instances.
     */
    public static CommonBeanParser getIns(String cdnhost) {
        if (TextUtils.isEmpty(cdnhost) || !cdnhost.contains("http")) {
            if (!sInsMap.containsKey(EMPTY)) {
                CommonBeanParser parser = new CommonBeanParser();
                sInsMap.put(EMPTY, parser);
            }
            return sInsMap.get(EMPTY);
        } else {
            if (!sInsMap.containsKey(cdnhost)) {
                CommonBeanParser parser = new CommonBeanParser();
                parser.setCdnhost(cdnhost);
                sInsMap.put(cdnhost, parser);
            }
            return sInsMap.get(cdnhost);

        }
    }

}
