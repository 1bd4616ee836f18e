/*
 * Reads whether video caching is on from a config object's "videocache" value, where only 1 turns
 * it on.
 */
package com.melnodex.child.story4tv.data;

import com.melnodex.core.utils.JsonUtils;

import org.json.JSONObject;

public class VideoPlayConf {
	private boolean mUseVideoCache = false;
	
	public void init(JSONObject config) {
		// A null config leaves the current value, false until a non-null config is read.
		if (config == null) {
			return;
		}

		int cache = JsonUtils.getInt(config, "videocache", 0);
		mUseVideoCache = cache == 1 ? true : false;
	}

	public boolean isUseVideoCache() {
		return mUseVideoCache;
	}
}
