/*
 * Mutable record passed to cache listeners, holding a cache entry's id, quality, file path, cached
 * byte count and total content size; toString prints each field on its own line.
 */
package com.melnodex.child.story4tv.media.mvcache;

public final class CacheFilterNode {
    public long urlContentSize;
    public long cacheFileSize;
    public long cacheId;
    public String cacheFile;
    public String quality;

    @Override
    public String toString() {
        return "CacheFilterNode [cacheId=" + cacheId + ",\n quality=" + quality + ",\n cacheFile="
                + cacheFile + ",\n cacheFileSize=" + cacheFileSize + ",\n urlContentSize=" + urlContentSize + "]";
    }

}
