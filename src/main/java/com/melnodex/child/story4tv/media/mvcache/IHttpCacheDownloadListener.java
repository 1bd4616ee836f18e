/*
 * Callbacks for each stage of caching one media file: start, reuse of an older partial file with
 * its size, progress, break, completion, and failure with its exception.
 */
package com.melnodex.child.story4tv.media.mvcache;

public interface IHttpCacheDownloadListener {
    public void startCacheFile(CacheFilterNode node);

    public void loadOldCacheFile(CacheFilterNode node, long oldCacheSize);

    public void downloadCacheProcess(CacheFilterNode node, int downloadCacheSize);

    public void breakDownloadCacheFile(CacheFilterNode node);

    public void endCacheFile(CacheFilterNode node);

    public void downloadCacheFailed(CacheFilterNode node, Exception e);

}
