/*
 * Builds a VideoInfo from a JSON object by copying six fields, each with its own fallback value.
 */
package com.melnodex.child.story4tv.data.parser;

import com.melnodex.child.story4tv.gson.VideoInfo;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoParser implements IParseByJson<VideoInfo> {

    @Override
    public VideoInfo parse(JSONObject result) throws JSONException {
        // A null input yields null rather than an empty VideoInfo.
        if (null == result)
            return null;

        VideoInfo video = new VideoInfo();
        // Fallbacks passed in: vq and vc get 1, size, showvip and trial get 0, and url gets an
        // empty string.
        video.setVq(JsonUtils.getInt(result, "vq", 1));
        video.setVc(JsonUtils.getInt(result, "vc", 1));
        video.setSize(JsonUtils.getInt(result, "size", 0));
        video.setUrl(JsonUtils.getString(result, "url", ""));
        video.setShowvip(JsonUtils.getInt(result, "showvip", 0));
        video.setTrial(JsonUtils.getInt(result, "trial", 0));

        return video;
    }

    @Override
    public JSONObject serialize(VideoInfo obj) {
        return null;
    }

}
