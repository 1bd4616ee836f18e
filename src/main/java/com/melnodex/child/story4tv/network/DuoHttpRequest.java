/*
 * Runs one HTTP request on the NET thread pool, can serve a cached copy first, and delivers
 * results by posting to listeners on a Handler. An asyncGet or asyncPost call stores the URL,
 * listeners and flags in fields, then submits this object to DuoThreadPool. call() reads the file
 * cache, tries the network up to four times and parses the body with the IDataTranslater. It then
 * writes good results back to the cache and the sig to SignService. Because the settings live in
 * fields, each object carries one request, and RequestPovider returns a new one per call.
 */
package com.melnodex.child.story4tv.network;

import android.os.Build;
import android.os.Handler;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.base.http.HttpSession;
import com.melnodex.child.story4tv.base.http.OkHttpUtils;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.data.trans.IDataTranslater;
import com.melnodex.child.story4tv.data.trans.TransResult;
import com.melnodex.child.story4tv.network.HttpRequestListener.CacheListener;
import com.melnodex.child.story4tv.network.HttpRequestListener.ErrorListener;
import com.melnodex.child.story4tv.network.HttpRequestListener.RemoteListener;
import com.melnodex.child.story4tv.network.cache.FileCache;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.core.thread.DuoThreadPool.JobType;
import com.melnodex.core.utils.StringUtil;

/**
 * 最基本的请求类
 */
public class DuoHttpRequest<T, V extends IDataTranslater<T>> extends MessageManager.Runner {
    private static String TAG = "DuoHttpRequest";
    /**
     * Converts between bytes and T: readCache and getData decode, and writeCache encodes for the
     * file cache.
     */
    private IDataTranslater<T> _translater;

    private DuoUrl _url;
    private Object _parameter;

    private CacheListener<T> _cacheListener;
    private RemoteListener<T> _remoteListener;
    private ErrorListener _errorListener;

    /**
     * When true and a fresh cached value was delivered, call() returns before any network access.
     */
    private boolean _cacheReturn;
    /**
     * When true, call() skips the cache read, but a good response is still written to the cache.
     */
    private boolean _skipCache;

    /**
     * Maximum number of network attempts in call(); the loop stops sooner on the first ok result.
     */
    private static final int RETRY_TIMES_LIMITE = 4;

    /**
     * Read only after the network loop, so cancelling does not stop HTTP attempts already under
     * way. A cancelled request skips parsing and goes to the error listener instead of the remote
     * listener.
     */
    private boolean _cancelRequest = false;

    /**
     * Chooses GET or POST inside call(); only asyncPost sets it to false.
     */
    private boolean _isGet = true;

    public void CancelRequest() {
        _cancelRequest = true;
    }

    private static final String DATA_PARSE_ERROR = "数据解析错误";

    public DuoHttpRequest(V translater) {
        _translater = translater;
    }

    /**
     * These overloads fill the missing arguments with null or false and all end in the
     * six-argument asyncGet, which sets the fields.
     */
    public void asyncGet(DuoUrl Url, RemoteListener<T> resultHandler,
                         ErrorListener errorHandler) {
        asyncGet(Url, null, resultHandler, errorHandler);
    }

    public void asyncGet(DuoUrl Url, Object parameter,
                         RemoteListener<T> resultHandler, ErrorListener errorHandler) {
        asyncGet(Url, parameter, null, resultHandler, errorHandler);
    }

    public void asyncGet(DuoUrl Url, Object parameter,
                         CacheListener<T> cacheHandler, RemoteListener<T> resultHandler,
                         ErrorListener errorHandler) {
        asyncGet(Url, parameter, cacheHandler, false, resultHandler,
                errorHandler);
    }

    public void asyncGet(DuoUrl Url, CacheListener<T> cacheHandler,
                         RemoteListener<T> resultHandler, ErrorListener errorHandler) {
        asyncGet(Url, null, cacheHandler, false, resultHandler, errorHandler);
    }

    public void asyncGet(DuoUrl Url, CacheListener<T> cacheHandler,
                         boolean cacheReturn, RemoteListener<T> resultHandler,
                         ErrorListener errorHandler) {
        asyncGet(Url, null, cacheHandler, cacheReturn, resultHandler,
                errorHandler);
    }

    /**
     * Stores the settings and submits this object as a NET job. _skipCache is not assigned here,
     * so it keeps its current value, which is false unless a skipCache overload set it earlier on
     * this object.
     */
    public void asyncGet(DuoUrl Url, Object parameter,
                         CacheListener<T> cacheHandler, boolean cacheReturn,
                         RemoteListener<T> resultHandler, ErrorListener errorHandler) {
        _url = Url;
        _parameter = parameter;
        _cacheListener = cacheHandler;
        _remoteListener = resultHandler;
        _errorListener = errorHandler;
        _cacheReturn = cacheReturn;

        // 加入线程池运行
        DuoThreadPool.runThread(JobType.NET, this);
    }

    /**
     * Like the six-argument version but also sets _skipCache; _parameter is not assigned and keeps
     * its previous value.
     */
    public void asyncGet(DuoUrl Url, CacheListener<T> cacheHandler,
                         boolean cacheReturn, RemoteListener<T> resultHandler,
                         ErrorListener errorHandler, boolean skipCache) {
        _url = Url;
        _cacheListener = cacheHandler;
        _remoteListener = resultHandler;
        _errorListener = errorHandler;
        _cacheReturn = cacheReturn;
        _skipCache = skipCache;

        // 加入线程池运行
        DuoThreadPool.runThread(JobType.NET, this);
    }

    /**
     * Sets the same fields as the skipCache asyncGet and switches the request to POST, so call()
     * sends _url.getPostData().
     */
    public void asyncPost(DuoUrl url, CacheListener<T> cacheHandler,
                          boolean cacheReturn, RemoteListener<T> resultHandler,
                          ErrorListener errorHandler, boolean skipCache) {
        _url = url;
        _cacheListener = cacheHandler;
        _remoteListener = resultHandler;
        _errorListener = errorHandler;
        _cacheReturn = cacheReturn;
        _skipCache = skipCache;
        _isGet = false;

        // 加入线程池运行
        DuoThreadPool.runThread(JobType.NET, this);
    }

    /**
     * Every listener callback is posted to this Handler, so listeners run on its thread in the
     * order call() posts them, not on the pool thread.
     */
    private Handler _handler = App.getMainHandler();

    /**
     * True when the device SDK level is at least LOLLIPOP; otherwise call() uses HttpSession.
     */
    public static boolean isUseOkhttp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void call() {
        HttpResult re;
        String key = _url.getCacheKey();
        // The cache phase needs a cache listener, a non-empty cache key and skipCache off. Data
        // that fails to decode or has passed its FileCache expiry is ignored, and the request goes
        // on to the network.
        if (!_skipCache && _cacheListener != null && !StringUtil.isNullOrEmpty(key)) {
            byte[] data = FileCache.getIns().readBytes(
                    "HTTP_CACHE", key);
            if (null != data) {
                T t = _translater.readCache(data);
                if (t != null && !FileCache.getIns().isOutOfTime("HTTP_CACHE", key)) {
                    // Posted before any network attempt, so without cacheReturn a listener can get
                    // a cache result and then a remote result for the same request.
                    cacheHandler(t);

                    // 缓存数据直接返回
                    if (_cacheReturn) {
                        AppLog.e("ADF", "CACHE_RETURN");
                        AppLog.e(TAG, "缓存 get :" + _url.getUrl());
                        return;
                    }
                }
            }
        }

        // onRemoteStart is posted before the network check, so a listener sees it even when the
        // request then fails with no network.
        remoteStart();

        // With no network, the error listener gets a new HttpResult with only errorDescribe set,
        // and no attempt is made.
        if (!NetworkStateUtil.isNetworkAvaliable()) {
            re = new HttpResult();
            re.errorDescribe = "Network is not avaliable";
            errorHandler(re);
            return;
        }

        // Runs before the loop because it rewrites the URL that every attempt sends.
        addSig();
        AppLog.e(TAG, "get :" + _url.getUrl());

        // times counts attempts, and the loop ends on the first ok result or at
        // RETRY_TIMES_LIMITE. For example, fail, fail, ok ends with times 3, while four failures
        // end with times 4 and keep the last result.
        int times = 0;
        do {
            if (isUseOkhttp()) {
                if (_isGet) {
                    re = OkHttpUtils.getInstance().httpGet(_url.getUrl(), false);
                } else {
                    re = OkHttpUtils.getInstance().httpPost(_url.getUrl(), _url.getPostData(), "");
                }
            } else {
                HttpSession session = new HttpSession();
                // Timeout passed to HttpSession; the OkHttp branch sets none here.
                session.setTimeout(20000L);
                if (_isGet) {
                    AppLog.e(TAG, "get :" + _url.getUrl());
                    re = session.get(_url.getUrl(), _url.getHeaders());
                } else {
                    AppLog.e(TAG, "post :" + _url.getUrl());
                    AppLog.e(TAG, "post :" + _url.getPostData());
                    re = session.post(_url.getUrl(), _url.getPostData());
                }
            }
            times++;
            AppLog.e(TAG, "No." + times + " return:" + _url.getUrl());
        } while ((re == null || !re.isOk()) && times < RETRY_TIMES_LIMITE);

        // Success needs an ok status, a body and no cancellation. Anything else, including a
        // cancelled request, reaches the error listener with the raw result.
        if (re.isOk() && re.data != null && !_cancelRequest) {
            TransResult<T> result = _translater.getData(re.data);
            // A null translation or null Data is reported as DATA_PARSE_ERROR on the same
            // HttpResult.
            if (result == null || result.Data == null) {
                AppLog.e(TAG, "失败：" + re.url);
                re.errorDescribe = DATA_PARSE_ERROR;
                errorHandler(re);
                return;
            }
            // The remote listener gets Data whatever RetCode is, but only RetCode 200 with a cache
            // key is written to the cache.
            remoteHandler(result.Data);
            if (result.RetCode == 200 && !StringUtil.isNullOrEmpty(key)) {
                byte[] data = _translater.writeCache(result.Data);
                if (null != data) {
                    FileCache.getIns().cache("HTTP_CACHE", _url.getExpireGranu(), _url.getExpireValue(),
                            _url.getCacheKey(), data);
                    // The sig is stored only when writeCache produced bytes and the response
                    // carried a non-empty Sig, under the same cache key as the entry.
                    if (!StringUtil.isNullOrEmpty(result.Sig)) {
                        SignService.updateSig(_url.getCacheKey(), result.Sig);
                    }
                }
            }
        } else {
            AppLog.e(TAG, _url.getUrl() + "\r\n" + re.code + "\r\r" + re.errorDescribe);
            errorHandler(re);
        }
    }

    private void addSig() {
        String url = _url.getUrl();
        String key = _url.getCacheKey();
        if (!StringUtil.isNullOrEmpty(key)
                && !FileCache.getIns().isOutOfTime("HTTP_CACHE", key)) {
            String sig = SignService.getSig(_url.getCacheKey());
            if (!StringUtil.isNullOrEmpty(sig)) {
                url += "&sig=" + sig;
            }
        } else {
            SignService.deleteSig(_url.getCacheKey());
        }
        _url.setUrl(url);
    }

    /**
     * Posts the cached value to the cache listener and returns whether a listener was present.
     */
    private boolean cacheHandler(final T data) {
        if (_cacheListener != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _cacheListener.onCacheResult(data);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like cacheHandler, each of these posts only when its listener is set, so a null listener
     * drops that event.
     */
    private void remoteHandler(final T data) {
        if (_remoteListener != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _remoteListener.onRemoteResult(data);
                }
            });
        }
    }

    private void remoteStart() {
        if (_remoteListener != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _remoteListener.onRemoteStart();
                }
            });
        }
    }

    /**
     * Passes the HttpResult itself, so the listener sees the code, errorDescribe and url set by
     * call() or the HTTP layer.
     */
    private void errorHandler(final HttpResult re) {
        if (_errorListener != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _errorListener.onError(re);
                }
            });
        }
    }

    public void asyncGet(String url, RemoteListener<T> resultHandler,
                         ErrorListener errorHandler) {
    }

}
