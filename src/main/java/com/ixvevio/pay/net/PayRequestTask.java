/*
 * Base class for payment API requests built on ApiTask. Each response is a JSON envelope: its
 * success flag decides between passing the data string to the subclass's parseData and failing
 * with the server's msg. The outcome goes to a ResultCallback. Each task is also recorded in a
 * static map keyed by its callback: it is added in onPreExecute and removed in onPostExecute or
 * onCancelled, so getTask can find the task still running for a given callback.
 */
package com.ixvevio.pay.net;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

abstract class PayRequestTask<T> extends ApiTask<T> {
    public interface ResultCallback<T> {
        int ERROR_OTHER = 0;
        int ERROR_CONNECTION = 1;
        int ERROR_TIMEOUT = 2;
        int ERROR_NETWORK = 3;
        int ERROR_SERVER = 4;
        int ERROR_AUTH_FAILURE = 5;
        int ERROR_PARSE = 6;

        void onSuccess(T data);

        void onError(int code, String msg, Throwable e);
    }


    private ResultCallback<T> callback;

    public PayRequestTask(String url, ResultCallback<T> callback) {
        super(url);
        this.callback = callback;
    }

    public PayRequestTask(String url, RequestConfig config, ResultCallback<T> callback) {
        super(url, config);
        this.callback = callback;
    }

    @Override
    protected HostnameVerifier hostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify("checkout.example", session);
            }
        };
    }

    protected abstract T parseData(String response) throws Exception;

    /**
     * Because the map is keyed by callback, a second task started with the same callback replaces
     * the first entry, and whichever task finishes first removes the key for both. A null callback
     * is stored under the null key, which HashMap allows.
     */
    private static volatile Map<Object, PayRequestTask> tasks = new HashMap<>();

    private static synchronized void registerTask(Object key, PayRequestTask task) {
        tasks.put(key, task);
    }

    private static synchronized void unregisterTask(Object key) {
        tasks.remove(key);
    }

    @Override
    protected final void onPreExecute() {
        registerTask(callback, this);
    }

    @Override
    protected final TaskResult<T> parseResponse(String requestId, String response)
            throws Exception {
        // Example: {"success":true,"data":"x"} returns parseData("x") wrapped as a success, while
        // {"success":false,"msg":"expired"} throws an Exception whose message is expired. A
        // missing success field counts as false, and a missing data or msg field makes getString
        // throw JSONException.
        JSONObject obj = new JSONObject(response);
        boolean success = obj.optBoolean("success");
        if (success) {
            return TaskResult.success(parseData(obj.getString("data")));
        } else {
            throw new Exception(obj.getString("msg"));
        }
    }

    public static synchronized
    PayRequestTask getTask(Object key) {
        return tasks.get(key);
    }

    @Override
    protected final void onPostExecute(TaskResult<T> result) {
        if (callback != null) {
            // A result whose value is null is reported as an error even when no error is attached.
            // In that case code stays 0, which equals ERROR_OTHER, and msg and the cause are null.
            if (result != null && result.value != null) {
                callback.onSuccess(result.value);
            } else {
                int code = 0;
                String msg = null;
                Throwable e = null;
                if (result != null && result.error != null) {
                    code = result.error.getCode();
                    msg = result.error.getMessage();
                    e = result.error.getCause();
                }
                callback.onError(code, msg, e);
            }
        }
        unregisterTask(callback);
    }

    @Override
    protected SSLSocketFactory socketFactory(HttpsURLConnection connection) {
        return new TlsSocketFactory(connection);
    }

    @Override
    protected final void onCancelled(TaskResult<T> result) {
        unregisterTask(callback);
    }

}
