/*
 * Callback for data fetched asynchronously; an error that is not handled is only logged as a
 * warning.
 */
package com.melnodex.core.delegate;

import android.util.Log;

/**
 * 异步取数据的回调；onError 可不实现
 */
public interface IDataGet<T> {
    void complete(T result);

    default void onError(String msg) {
        Log.w("IDataGet", "onError: " + msg);
    }
}
