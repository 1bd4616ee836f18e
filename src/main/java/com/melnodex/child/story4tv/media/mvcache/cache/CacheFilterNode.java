/*
 * Mutable record of one cache file handed to the download listener: item id, quality, file path,
 * bytes cached so far and expected content size.
 */
package com.melnodex.child.story4tv.media.mvcache.cache;

public final class CacheFilterNode {
	public long cacheId;

	public String quality;

	public String cacheFile;

	public long cacheFileSize;

	public long urlContentSize;

	@Override
	public String toString() {
		return "CacheFilterNode [cacheId=" + cacheId + ",\n quality="
				+ quality + ",\n cacheFile=" + cacheFile + ",\n cacheFileSize="
				+ cacheFileSize + ",\n urlContentSize=" + urlContentSize + "]";
	}

}
