/*
 * Runs one HTTP(S) request: execute calls onPreExecute, then a pooled worker thread builds the
 * connection from the RequestConfig, sends the optional form body and turns the status code, the
 * parsed reply or any exception into a TaskResult. The result is posted back to the main looper,
 * where the cancelled flag picks onCancelled or onPostExecute. Subclasses supply parseResponse and
 * may override the hostname verifier and socket factory used for HTTPS connections.
 */
package com.ixvevio.pay.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static com.ixvevio.pay.net.PayRequestTask.ResultCallback.*;

/**
 * One HTTP(S) request run on a worker thread; the pre/post/cancel hooks run on the main thread.
 */
abstract class ApiTask<T> {
    /**
     * A cached pool has no thread limit: each task gets an idle thread or a new one, so requests
     * can run in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final RequestConfig config;
    /**
     * Read on the main thread when the result is delivered; volatile makes a cancel() from another
     * thread visible there.
     */
    private volatile boolean cancelled;

    ApiTask(String url) {
        this(url, new RequestConfig());
    }

    ApiTask(String url, RequestConfig config) {
        this.url = url;
        this.config = config;
    }

    protected HostnameVerifier hostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    protected SSLSocketFactory socketFactory(HttpsURLConnection connection) {
        return connection.getSSLSocketFactory();
    }

    protected void onPreExecute() {
    }

    protected abstract TaskResult<T> parseResponse(String requestId, String response) throws Exception;

    protected void onPostExecute(TaskResult<T> result) {
    }

    protected void onCancelled(TaskResult<T> result) {
    }

    /**
     * onPreExecute runs on the calling thread before the worker is queued, so it always happens
     * before any network work.
     */
    void execute() {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final TaskResult<T> result = request();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // cancel() does not stop the worker or close the connection; the request
                        // still finishes, and the flag only sends its result to onCancelled
                        // instead of onPostExecute.
                        if (cancelled) {
                            onCancelled(result);
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    void cancel() {
        cancelled = true;
    }

    private TaskResult<T> request() {
        // A fresh random id per request, sent as the X-Request-Id header and passed to
        // parseResponse so a reply can be tied to its request.
        String requestId = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Only HTTPS connections get the verifier and socket factory hooks; a plain http URL
            // skips them.
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                https.setHostnameVerifier(hostnameVerifier());
                https.setSSLSocketFactory(socketFactory(https));
            }
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.readTimeout);
            conn.setRequestMethod(config.method);
            conn.setRequestProperty("X-Request-Id", requestId);
            // Only a config with a body sends output; the default config is a GET with a null
            // body, so nothing is written.
            if (config.body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(config.body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Checked before the general range so 401 and 403 report ERROR_AUTH_FAILURE rather
            // than ERROR_SERVER.
            if (code == 401 || code == 403) {
                return TaskResult.failure(ERROR_AUTH_FAILURE, "HTTP " + code, null);
            }
            // Any other status outside 200..299, e.g. 404 or 500, becomes ERROR_SERVER without
            // reading the reply body.
            if (code < 200 || code >= 300) {
                return TaskResult.failure(ERROR_SERVER, "HTTP " + code, null);
            }
            String body = read(conn.getInputStream());
            try {
                // A JSONException from the subclass parser becomes ERROR_PARSE; anything else it
                // throws becomes ERROR_SERVER.
                return parseResponse(requestId, body);
            } catch (JSONException e) {
                return TaskResult.failure(ERROR_PARSE, e.getMessage(), e);
            } catch (Exception e) {
                return TaskResult.failure(ERROR_SERVER, e.getMessage(), e);
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException, ConnectException and UnknownHostException are IOExceptions,
            // so they must be caught before the IOException case to get their own codes.
            return TaskResult.failure(ERROR_TIMEOUT, e.getMessage(), e);
        } catch (ConnectException | UnknownHostException e) {
            return TaskResult.failure(ERROR_CONNECTION, e.getMessage(), e);
        } catch (IOException e) {
            return TaskResult.failure(ERROR_NETWORK, e.getMessage(), e);
        } catch (Exception e) {
            return TaskResult.failure(ERROR_OTHER, e.getMessage(), e);
        } finally {
            // Runs on every path, including the early returns on bad status codes.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Collects all bytes in 4 KB chunks and decodes them as UTF-8 only at the end, so a multibyte
     * character split across two chunks still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
