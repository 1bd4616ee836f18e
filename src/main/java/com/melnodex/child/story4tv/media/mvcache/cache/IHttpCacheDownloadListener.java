/*
 * Callbacks through which the cache filter reports a cache file's start, resume, write progress in
 * percent, user break, save and failure, each with a CacheFilterNode.
 */
package com.melnodex.child.story4tv.media.mvcache.cache;

public interface IHttpCacheDownloadListener {

    void startCacheFile(final CacheFilterNode node);

    void loadOldCacheFile(final CacheFilterNode node, long resetCacheByteLen);

    void downloadCacheProcess(final CacheFilterNode node, int percent);

    void breakDownloadCacheFile(final CacheFilterNode node);

    void endCacheFile(final CacheFilterNode node);

    void downloadCacheFailed(final CacheFilterNode node, Exception e);

}
