/*
 * Resolves a playable address for a video by trying, in order, a finished download, a complete
 * cache file and a partial cache file; failing all three, it fetches the online address on a
 * network thread and routes it through a local proxy. Per-video state lives in fields: current
 * video, quality, source type and drag permission. Later calls such as continueRequestMVPlayUrl,
 * canDragProcess and checkCacheFileIsValid read that state, so asyncRequestMVPlayUrl is expected
 * to run first. Results reach observers only through MessageManager.asyncNotify. The class also
 * receives cache-filter download events to track completion and progress, and sweeps week-old
 * cache files.
 */
package com.melnodex.child.story4tv.media.mvcache;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.base.messagemgr.MessageID;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.base.modulemgr.ModMgr;
import com.melnodex.child.story4tv.base.observer.IMVCacheObserver;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.media.mvcache.cache.CacheFilterNode;
import com.melnodex.child.story4tv.media.mvcache.cache.HttpCacheFilterImpl;
import com.melnodex.child.story4tv.media.mvcache.cache.IHttpCacheDownloadListener;
import com.melnodex.child.story4tv.media.mvcache.cache.IHttpCacheFilter;
import com.melnodex.child.story4tv.media.mvcache.proxy.HttpGetProxy;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.core.utils.StringUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class MVCacheMgrImpl implements IMVCacheMgr, IHttpCacheDownloadListener {
    private static final String TAG = "Video_mvcachemgr";

    /**
     * Where the current play address came from; playUrlType holds one of these, and it decides
     * which file checkCacheFileIsValid deletes and whether continueRequestMVPlayUrl may proceed.
     */
    static final int TYPE_DOWN = 1;
    static final int TYPE_FINISH_CACHE = 2;
    static final int TYPE_UNFINISH_CACHE = 3;
    static final int TYPE_ONLINE_URL = 4;

    /**
     * Seek permission that canDragProcess falls back to when the source is neither a download nor
     * a complete cache; each branch that picks a source sets it true, and only closeCacheProxyWork
     * clears it.
     */
    boolean userCanDragProcess = false;
    /**
     * True once the cache filter reports cached bytes equal to content size, or while
     * asyncRequestMVPlayUrl has not yet ruled out a complete cache.
     */
    boolean curCacheFinished = false;
    boolean cacheFileIOError = false;
    CommonBean curMv;
    String curQuality;
    Uri curMvUri;
    int playUrlType = TYPE_ONLINE_URL;
    HttpGetProxy mvHttpProxy;
    /**
     * Retry counters for the video in requestRid: mRetryTime counts fresh requests and
     * mContinueTryTime counts continuations; addTryTime zeroes both when the rid changes.
     */
    private int mRetryTime = 0;
    private int mContinueTryTime = 0;
    private long requestRid = 0;
    /**
     * Set by the first continuation of a partial cache and cleared by each new
     * asyncRequestMVPlayUrl.
     */
    boolean continueRequest = false;
    IHttpCacheFilter mvCacheFilter;

    /**
     * Builds the cache filter and the proxy lazily as a pair, with the proxy wrapping that same
     * filter, so once closeCacheProxyWork nulls both the next call rebuilds both. It then gives
     * the current video to the proxy and the video, quality and codec flag to the filter, so curMv
     * and curQuality must be set first. A fresh start closes the proxy's open sockets, while a
     * continuation keeps them.
     */
    private void initProxyCacheObj(boolean bContinusPlay, boolean is265) throws Exception {
        AppLog.d(TAG, "initProxyCacheObj, bContinusPlay:" + bContinusPlay);
        if (mvCacheFilter == null) {
            mvCacheFilter = new HttpCacheFilterImpl(this);
            mvHttpProxy = new HttpGetProxy((HttpCacheFilterImpl) mvCacheFilter);
        }
        if (mvHttpProxy == null) throw new Exception("create proxy object exception!");

        mvHttpProxy.setPlayingMv(curMv, bContinusPlay);
        mvCacheFilter.setMvInfo(curMv, curQuality, is265);
        if (!bContinusPlay) mvHttpProxy.closeProxySockets();
    }

    @Override
    public void asyncRequestMVPlayUrl(CommonBean mv, final String mvQuality, final boolean is265) {
        if (mv == null )
            return;

        if( curMv != null && curMv.mRid != mv.mRid){
        }

        curMv = mv;
        curQuality = mvQuality;
        continueRequest = false;
        // Assumed true until the complete-cache lookup below fails, at which point it is reset to
        // false.
        curCacheFinished = true;

        AppLog.d(TAG, "name:" + mv.mName + ", rid:" + mv.mRid + ", filesize:" + mv.mFileSize);
        // 1. 先判断是否本地已经下载好,有则直接返回结果
        curMvUri = ModMgr.getMvCacheDownMgr().getDownloadedMVFile(mv, mvQuality);
        // Copied to a final local because curMvUri is overwritten by later steps while the
        // callback runs asynchronously.
        final Uri downUri = curMvUri;
        if (curMvUri != null) {
            playUrlType = TYPE_DOWN;
            userCanDragProcess = true;
            AppLog.d(TAG, "1.本地已有下载文件，downCacheFileReturn:" + curMvUri.toString());

            MessageManager.getIns().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<IMVCacheObserver>() {
                @Override
                public void call() {
                    ob.onGetMVPlayerDownedFile(downUri);
                }
            });
            return;
        }

        // 2. 判断是否有缓存文件,有缓存文件的话使用本地proxy转发
        try {
            initProxyCacheObj(false, is265);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mvCacheFilter.resetCacheFlag(false);

        // 3.判断是否有完整缓存文件，有则返回，没有的话查下是否有未完成的缓存文件，有则继续缓存
        final Uri cacheUri = mvCacheFilter.getFinishedCacheFile();
        curMvUri = cacheUri;
        if (cacheUri != null ) {
            playUrlType = TYPE_FINISH_CACHE;
            userCanDragProcess = true;
            AppLog.d(TAG, "2.本地有完整缓存文件，getFinishedCacheFile:" + curMvUri.toString());
            MessageManager.getIns().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<IMVCacheObserver>() {
                @Override
                public void call() {
                    ob.onGetMVPlayerCacheFile(cacheUri, true);
                }
            });
            return;
        }

        curCacheFinished = false;
        // A partial cache is reported with false, unlike the complete file above, and it sets
        // TYPE_UNFINISH_CACHE, the only source continueRequestMVPlayUrl accepts.
        curMvUri = mvCacheFilter.getUnfinishCacheFile();
        final Uri unfinishUri = curMvUri;
        if (curMvUri != null) {
            playUrlType = TYPE_UNFINISH_CACHE;
            userCanDragProcess = true;
            AppLog.d(TAG, "3.本地有未完成缓存文件，getUnfinishCacheFile:" + curMvUri.toString());
            MessageManager.getIns().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<IMVCacheObserver>() {
                @Override
                public void call() {
                    ob.onGetMVPlayerCacheFile(unfinishUri, false);
                }
            });

            return;
        }

        // 五.查询缓存文件也没有，从网络下载
        playUrlType = TYPE_ONLINE_URL;
        userCanDragProcess = true;
        AppLog.d(TAG, "4.没有下载文件也没有缓存，准备下载");
        // A fresh request counts as a retry: the first for a rid gives mRetryTime 1, and the
        // second gives 2, which makes the network thread ask for a replacement address.
        addTryTime(true, mv.mRid);
        threadRequestMVUrl(mvQuality, mv.mRid, mv.getPlayInfo(is265));

    }

    // counts retries per rid, resetting the counters when the rid changes
    public void addTryTime(Boolean isRetry, long rid) {
        // Example: requesting rid 7 twice leaves mRetryTime at 2; a request for rid 9 then zeroes
        // both counters before counting, leaving mRetryTime at 1.
        if (requestRid != rid) {
            requestRid = rid;
            mRetryTime = 0;
            mContinueTryTime = 0;
        }

        if (isRetry) {
            mRetryTime++;
        } else {
            mContinueTryTime++;
        }
    }


    /**
     * Runs the online lookup on a NET pool thread, and each path ends in one observer
     * notification: either a failure code or the proxy's local address.
     */
    public void threadRequestMVUrl(final String q, final long rid, final String ori_url) {

        DuoThreadPool.runThread(DuoThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {

                String url = ori_url;
                // Fails at once with ERROR_NETWORK_ERROR when offline, without touching the
                // counters.
                if (!NetworkStateUtil.isNetworkAvaliable()) {
                    MessageManager.getIns().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<IMVCacheObserver>() {
                        @Override
                        public void call() {
                            ob.onGetMVPlayerUrlFailed(IMVCacheMgr.ERROR_NETWORK_ERROR);
                        }
                    });
                    return;
                }

                // Counters are read after the caller incremented them, so this gives up on the
                // video at the 6th fresh request (mRetryTime 6 > 5) or the 11th continuation.
                if (mRetryTime > 5 || mContinueTryTime > 10) {
                    //查询url失败次数过多，停止该部影片任何请求操作。
                    MessageManager.getIns().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<IMVCacheObserver>() {
                        @Override
                        public void call() {
                            ob.onGetMVPlayerUrlFailed(IMVCacheMgr.ERROR_NETWORK_ERROR);
                        }
                    });
                    return;
                }
                // Between those limits, from the 2nd fresh request or the 8th continuation,
                // UrlManager is asked for a replacement address; an empty answer keeps the
                // original.
                if (mRetryTime > 1 || mContinueTryTime > 7) {
                    //重试多次以上更换种子。
                    String newUrl = UrlManager.getNewUrl(url);
                    if (!StringUtil.isNullOrEmpty(newUrl)) {

                        AppLog.d(TAG, "切换新的下载地址，：" + newUrl);
                        url = newUrl;
                    }

                }

                // The proxy is null here if closeCacheProxyWork ran after the job was queued, and
                // then the ERROR_URL_EMPTY branch below is taken.
                if (!TextUtils.isEmpty(url) && mvHttpProxy != null) {

                    AppLog.d(TAG, "4.threadRequestMVUrl, online url:" + url);

                    try {
                        HttpURLConnection conn = null;
                        try {

                            conn = (HttpURLConnection) new URL(url).openConnection();
                            // With automatic redirects off, a single HEAD request reads the
                            // Location of one 301 or 302 hop; any error leaves url unchanged, and
                            // the connection is released in every case.
                            conn.setInstanceFollowRedirects(false);
                            conn.setRequestMethod("HEAD");
                            //cdn转换多次302
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {

                                url = conn.getHeaderField("Location");
                                AppLog.i(TAG, "cdn url 302跳转，location:" + url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (conn != null) conn.disconnect();
                        }
                        AppLog.i(TAG, "local host:" + Uri.parse(url).getHost());
                    } catch (Exception e) {
                        // logging failures are ignored
                    }

                    // The player receives the proxy's local address for url, not the remote one;
                    // mvHttpProxy is checked again because closeCacheProxyWork may have cleared it
                    // meanwhile.
                    final String localMvUrl = mvHttpProxy == null ? null : mvHttpProxy.getLocalURL(url);
                    MessageManager.getIns().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<IMVCacheObserver>() {
                        @Override
                        public void call() {
                            if(TextUtils.isEmpty(localMvUrl)){
                                ob.onGetMVPlayerUrlFailed(ERROR_URL_EMPTY);
                            }else {
                                ob.onGetMVPlayerUrl(Uri.parse(localMvUrl));
                            }
                        }
                    });
                } else {
                    MessageManager.getIns().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<IMVCacheObserver>() {
                        @Override
                        public void call() {
                            ob.onGetMVPlayerUrlFailed(IMVCacheMgr.ERROR_URL_EMPTY);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean continueRequestMVPlayUrl(CommonBean mv, String mvQuality, boolean is265, long playPostion) {
        // Only a partial cache can be continued; any other source returns false and leaves the
        // state unchanged.
        if (playUrlType != TYPE_UNFINISH_CACHE) return false;

        if (continueRequest) {
            return true;
        }

        AppLog.d(TAG, "3.continueRequestMVPlayUrl-------------posi:" + playPostion);

        continueRequest = true;
        curCacheFinished = false;
        curMv = mv;
        curQuality = mvQuality;

        try {
            // Passing true keeps the proxy's sockets open and marks the playback as continued.
            initProxyCacheObj(true, is265);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        userCanDragProcess = true;
        // Switching the source to online means a later call fails the first check until a new
        // asyncRequestMVPlayUrl finds a partial cache again.
        playUrlType = TYPE_ONLINE_URL;

        // Counts as a continuation, so for this rid the replacement-address and give-up points are
        // the 8th and 11th calls.
        addTryTime(false, mv.mRid);
        threadRequestMVUrl(mvQuality, mv.mRid, mv.getPlayInfo(is265));
        // True means the request was queued; the address itself arrives later through the
        // observers.
        return true;
    }

    @Override
    public void breakCacheFile() {

        // Stops the filter's current cache work if a filter exists; whatever the source type,
        // dragging stays allowed afterwards.
        if (mvCacheFilter != null) {
            mvCacheFilter.breakCacheFile();
        }
        switch (playUrlType) {
            case TYPE_DOWN:

                userCanDragProcess = true;
                break;
            case TYPE_FINISH_CACHE:
                userCanDragProcess = true;
                break;
            case TYPE_ONLINE_URL:
                userCanDragProcess = true;
                break;
            case TYPE_UNFINISH_CACHE:
                userCanDragProcess = true;
                break;
        }
    }


    @Override
    public boolean canDragProcess() {
        // Downloaded files and complete caches can always be seeked; otherwise a cache download
        // that has completed also allows it, and failing that the stored flag decides.
        if (playUrlType == TYPE_DOWN || playUrlType == TYPE_FINISH_CACHE || curCacheFinished) return true;

        return userCanDragProcess;
    }

    @Override
    public void closeCacheProxyWork() {

        // Destroys the filter before the proxy and nulls both, so the next request builds a new
        // pair in initProxyCacheObj; playUrlType and the retry counters keep their values.
        if (mvCacheFilter != null) {
            mvCacheFilter.destoryFilter();
            mvCacheFilter = null;
        }
        if (mvHttpProxy != null) {
            mvHttpProxy.destoryProxy();
            mvHttpProxy = null;
        }

        userCanDragProcess = false;
        curCacheFinished = false;
        curMv = null;
        curMvUri = null;
    }

    @Override
    public void checkCacheFileIsValid(CommonBean mv, String quality,boolean is265) {
        // Deletes the file behind the current source, named from rid and file size. For rid 123
        // and size 4567, a download is 123-4567.mp4 under getDirectory(2), and a complete cache is
        // 123-4567 plus the filter's codec prefix and .mp4 under getDirectory(13). A partial cache
        // uses the same name ending in .cat, and an online source deletes nothing.
        if (mv == null || quality == null) {
            return;
        }

        String mvKeyUrl = null;
        String prex = "";
        if(mvCacheFilter != null)prex = mvCacheFilter.get265Prefix();

        switch (playUrlType) {
            case TYPE_DOWN:
                mvKeyUrl = DirMgr.getDirectory(2) + mv.mRid + "-" + mv.mFileSize + ".mp4";
                break;
            case TYPE_FINISH_CACHE:
                mvKeyUrl = DirMgr.getDirectory(13) + mv.mRid + "-" + mv.mFileSize + prex + ".mp4";
                break;
            case TYPE_UNFINISH_CACHE:
                mvKeyUrl = DirMgr.getDirectory(13) + mv.mRid + "-" + mv.mFileSize + prex + ".cat";
                break;
            case TYPE_ONLINE_URL:
                break;
        }

        if (mvKeyUrl != null) {
            File cacheFile = new File(mvKeyUrl);
            if (cacheFile.exists()) {
                AppLog.d(TAG, "--checkCacheFileIsValid-deleted--bad--file---" + mvKeyUrl);
                cacheFile.delete();
            }
        }
    }

    @Override
    public void autoClearOldCacheFiles() {

        // clearRunFlag is static and is only ever set here, so the sweep starts at most once
        // across all instances, and later calls return at once.
        if (clearRunFlag) {
            return;
        }
        clearRunFlag = true;

        DuoThreadPool.runThread(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                int count = 0;
                File[] files = FileUtils.getFiles(DirMgr.getDirectory(13));

                if (files != null && files.length > 0) {
                    try {

                        // Deletes each cache file last modified more than LASTDATELIMIT ago; for
                        // example, a file touched 8 days ago is 691,200,000 ms old, above the
                        // 604,800,000 ms limit. count tallies the files judged old.
                        for (int i = files.length - 1; i >= 0; i--) {
                            File epfile = files[i];
                            long lastDate = System.currentTimeMillis() - epfile.lastModified();
                            if (lastDate > LASTDATELIMIT) {
                                count++;
                                epfile.delete();
                            }
                        }
                        AppLog.d(TAG, "-----autoClearOldCacheFiles--count=" + count);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Seven days in milliseconds: 1000 × 3600 × 24 × 7 = 604,800,000, which fits in int before
     * widening to long.
     */
    private final static long LASTDATELIMIT = 1000 * 3600 * 24 * 7;
    private static boolean clearRunFlag = false;

    @Override
    public void startCacheFile(final CacheFilterNode node) {
    }

    @Override
    public void endCacheFile(final CacheFilterNode node) {
        if (node == null) return;

        // Completion means cached bytes equal content size, for example 5,000,000 of 5,000,000;
        // canDragProcess then allows seeking even for a partial or online source.
        curCacheFinished = node.cacheFileSize == node.urlContentSize;
    }

    @Override
    public void breakDownloadCacheFile(final CacheFilterNode node) {
    }

    private int usePercent = -1;

    @Override
    public void downloadCacheProcess(CacheFilterNode node, final int percent) {

        // Only changes are forwarded, so progress values 42, 42, 43 produce two notifications.
        if (usePercent != percent) {
            usePercent = percent;
            AppLog.d("CacheDown", "---downloadCacheProcess-------" + percent + "--------------------");
            MessageManager.getIns().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<IMVCacheObserver>() {
                @Override
                public void call() {
                    ob.onDownCacheFileProcess(usePercent);
                }
            });
        }
    }

    //缓存thread后加载旧缓存文件
    @Override
    public void loadOldCacheFile(CacheFilterNode node, final long curPostion) {

        // Passes the position at which the cache thread resumed an older cache file on to
        // observers.
        MessageManager.getIns().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<IMVCacheObserver>() {
            @Override
            public void call() {
                ob.onOldCacheLoaded(curPostion);
            }
        });
    }

    @Override
    public void downloadCacheFailed(CacheFilterNode node, Exception e) {

        // Records the cache IO failure; whatever the source type, dragging stays allowed.
        cacheFileIOError = true;
        switch (playUrlType) {
            case TYPE_DOWN:
                userCanDragProcess = true;
                break;
            case TYPE_FINISH_CACHE:
                userCanDragProcess = true;
                break;
            case TYPE_ONLINE_URL:
                userCanDragProcess = true;
                break;
            case TYPE_UNFINISH_CACHE:
                userCanDragProcess = true;
                break;
        }
    }

    @Override
    public String getCachedMvFile(final CommonBean mv, final String quality) {
        // Checks only the complete-cache name rid-filesize.mp4 under getDirectory(13), without the
        // codec prefix; quality must be non-empty but is not part of the name. Returns the path if
        // the file exists, else null.
        if (mv == null || TextUtils.isEmpty(quality))
            return null;
        String mvKeyUrl = DirMgr.getDirectory(13) + mv.mRid + "-" + mv.mFileSize + ".mp4";
        File file = new File(mvKeyUrl);
        if (file.exists()) {
            return mvKeyUrl;
        }
        return null;
    }
}
