package com.melnodex.child.story4tv.base.http;

import com.melnodex.base.io.IOUtils;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 同步 HTTP 请求（HttpURLConnection）。ok 只在 2xx 且读到响应体时为 true。
 */
public class HttpSession {
    private int mTimeout = 10000;

    public void setTimeout(long timeoutMs) {
        mTimeout = (int) timeoutMs;
    }

    public HttpResult get(String url, Map<String, String> headers) {
        return request(url, headers, null);
    }

    /**
     * Sends the pairs as an application/x-www-form-urlencoded UTF-8 body.
     */
    public HttpResult post(String url, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        try {
            if (params != null) {
                for (NameValuePair p : params) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            // UTF-8 is always supported
        }
        return request(url, null, sb.toString().getBytes());
    }

    /**
     * Body of a GET as UTF-8 text, or null on any failure.
     */
    public static String getString(String url) {
        HttpResult re = new HttpSession().get(url, null);
        return re.isOk() ? re.dataToString() : null;
    }

    private HttpResult request(String url, Map<String, String> headers, byte[] body) {
        HttpResult result = new HttpResult();
        result.url = url;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(mTimeout);
            conn.setReadTimeout(mTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            }
            long t = System.currentTimeMillis();
            result.code = conn.getResponseCode();
            result.timeConnect = System.currentTimeMillis() - t;
            if (!url.equals(conn.getURL().toString())) {
                result.url302 = conn.getURL().toString();
            }
            if (result.code >= 200 && result.code < 300) {
                is = conn.getInputStream();
                result.data = IOUtils.convertStreamToBytes(is);
                result.ok = true;
            } else {
                result.errorDescribe = "HTTP " + result.code;
            }
        } catch (Exception e) {
            result.code = -1;
            result.errorDescribe = e.toString();
        } finally {
            IOUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
            result.totalTime = System.currentTimeMillis() - result.startTime;
        }
        return result;
    }
}
