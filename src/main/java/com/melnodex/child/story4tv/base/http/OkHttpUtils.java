/*
 * A lazily created singleton holding one OkHttpClient with 10-second connect, read and write
 * timeouts. It makes blocking GET and POST calls that report through HttpResult instead of
 * throwing. The proxy setting is fixed when the client is built: unless openProxy ran first, the
 * client bypasses any system proxy. openProxy clears the instance, so the next getInstance builds
 * a client that allows proxies.
 */
package com.melnodex.child.story4tv.base.http;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

public class OkHttpUtils {

    private OkHttpClient okHttpClient;
    private static boolean canProxy;

    private static OkHttpUtils mInstance = null;

    private OkHttpUtils() {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        // The interceptor is attached at level NONE, so it logs nothing unless the level is
        // raised.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor);

        // canProxy is read only here, so changing it affects only clients built afterwards.
        if (!canProxy) {
            builder.proxy(Proxy.NO_PROXY);
        }
        okHttpClient = builder.build();
    }

    /**
     * Creates the instance under the class lock the first time, and again after openProxy has
     * reset it.
     */
    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static void openProxy() {
        // Code that kept a reference to the old OkHttpUtils goes on using its no-proxy client.
        mInstance = null;
        canProxy = true;
    }

    public HttpResult httpGet(String sendUrl, boolean isMv) {
        Request.Builder requestBuider = new Request.Builder().url(sendUrl);
        // When isMv is true, the User-Agent header is replaced by an empty value.
        if (isMv) {
            requestBuider.removeHeader("User-Agent").addHeader("User-Agent", "");
        }

        Request request = requestBuider.build();


        HttpResult result = new HttpResult();
        Response response = null;
        try {
            // result.ok is set only for a 2xx status with a body. Other statuses keep their code,
            // with ok false and no data. The two named exception branches set code -1, while the
            // generic branch leaves the code as it was.
            response = okHttpClient.newCall(request).execute();
            result.code = response.code();
            if (response != null && result.code >= 200 && result.code < 300) {
                // A 2xx response without a body is reported as code -1 and returned early. The
                // finally block still closes the response.
                if (response.body() == null) {
                    result.code = -1;
                    result.errorDescribe = "Fail to getEntity";
                    return result;
                }
                result.data = response.body().bytes();
                result.ok = true;
            }
        } catch (ClientProtocolException e) {
            result.code = -1;
            result.errorDescribe = "ClientProtocolException catched!";
            AppLog.e("http", "httpGet: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            result.code = -1;
            result.errorDescribe = "IOException catched!";
            AppLog.e("http", "httpGet: IOException catched!");
        } catch (Exception e) {

            AppLog.e("http", "httpGet: other Exception!");
        } finally {
            // The body has already been copied into result.data, so closing here only releases the
            // connection.
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    /**
     * 同步http post request 获取服务器数据
     *
     * @param sendUrl
     * @param paramsList
     * @param jsonObject
     */
    public HttpResult httpPost(String sendUrl, final List<NameValuePair> paramsList, String jsonObject) {
        RequestBody requestBody = null;
        final MediaType MEDIA_TYPE_MARKDOWN
                = MediaType.parse("application/json; charset=utf-8");


        // A non-empty jsonObject is sent as an application/json body, and paramsList is then
        // ignored. Otherwise every pair in paramsList becomes a form field, so paramsList must not
        // be null in that case.
        if (!TextUtils.isEmpty(jsonObject)) {
            requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, jsonObject);
        } else {
            FormBody.Builder bodyBulider = new FormBody.Builder();

            for (NameValuePair pair : paramsList) {
                bodyBulider.add(pair.getName(), pair.getValue());
            }
            requestBody = bodyBulider.build();
        }

        Request request = new Request.Builder()
                .post(requestBody)
                .url(sendUrl)
                .build();
        HttpResult result = new HttpResult();
        Response response = null;
        try {
            // ok is set whenever a body is read, whatever the status, and code stays 0. Any
            // failure, including a missing body, leaves ok false.
            response = okHttpClient.newCall(request).execute();
            result.data = response.body().bytes();
            result.ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }


}
