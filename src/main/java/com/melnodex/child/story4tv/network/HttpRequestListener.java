/*
 * Groups the callback types that DuoHttpRequest posts to its Handler: cache result, remote start
 * and result, and error.
 */
package com.melnodex.child.story4tv.network;

import com.melnodex.child.story4tv.base.http.HttpResult;

/**
 * 请求类接口
 */
public interface HttpRequestListener<T> {
    interface CacheListener<T> {
        void onCacheResult(T result);
    }

    interface RemoteListener<T> {
        void onRemoteStart();

        void onRemoteResult(T response);
    }

    interface ErrorListener {
        void onError(HttpResult re);
    }

    /**
     * Both methods do nothing, so a caller overrides only the ones it needs.
     */
    class SimpleRemoteListener<T> implements RemoteListener<T> {

        @Override
        public void onRemoteStart() {

        }

        @Override
        public void onRemoteResult(T response) {

        }

    }
}
