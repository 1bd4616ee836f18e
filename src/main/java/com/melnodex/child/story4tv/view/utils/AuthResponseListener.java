/*
 * Checks an auth response by reading its code field, which defaults to an empty string, and calls
 * YinheAuthUtils.exit with that code when it is not A000000.
 */
package com.melnodex.child.story4tv.view.utils;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONObject;

final class AuthResponseListener implements HttpRequestListener.RemoteListener<JSONObject> {

    @Override
    public void onRemoteStart() {

    }

    @Override
    public void onRemoteResult(JSONObject result) {
        AppLog.e(YinheAuthUtils.TAG, "返回了: " + result);
        String resultCode = JsonUtils.getString(result, "code", "");
        String resultMsg = JsonUtils.getString(result, "message", "");
        // Any other code counts as failure, including a missing one read as empty; a matching code
        // does nothing, so the app carries on.
        if (!TextUtils.equals(resultCode, "A000000")) {// 鉴权失败
            YinheAuthUtils.exit(resultCode);
        }
    }

}
