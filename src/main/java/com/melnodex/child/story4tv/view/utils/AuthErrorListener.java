/*
 * Handles a failed auth request by logging the error description and calling YinheAuthUtils.exit
 * with an empty code, which shows a toast and closes the app.
 */
package com.melnodex.child.story4tv.view.utils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.network.HttpRequestListener;

final class AuthErrorListener implements HttpRequestListener.ErrorListener {

    @Override
    public void onError(HttpResult error) {
        AppLog.e(YinheAuthUtils.TAG, "报错了: " + error.errorDescribe);
        YinheAuthUtils.exit("");
    }

}
