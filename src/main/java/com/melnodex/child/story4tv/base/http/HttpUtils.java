/*
 * Blocking HTTP helpers. Apache HttpClient handles GET into a byte array and form POST, and
 * HttpURLConnection streams a download to a file with optional gzip. Each call makes its own
 * client or connection, and none of these methods throw: failures come back as null or false.
 * Because they block, they belong off the main thread.
 */
package com.melnodex.child.story4tv.base.http;

import android.util.Log;

import com.melnodex.base.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 同步网络请求
 *
 */
public class HttpUtils {
    private static final String TAG = "HttpUtil";

    /**
     * Pairs a URL with a charset, which defaults to utf-8. inStream is volatile, so a stream
     * assigned on one thread is visible to others.
     */
    public static class RequestParams {
        public String url;
        public String charset;
        public volatile InputStream inStream;

        public RequestParams(String urlStr) {
            url = urlStr;
            charset = "utf-8";
        }

        public RequestParams(String urlStr, String character) {
            url = urlStr;
            charset = character;
        }

    }

    public static final int CONNECT_TRY = 3;
    public final static byte[] CRLF = { 13, 10 };

    public static boolean NEED_HOST_RESOVLING = false;
    public static int SOCKET_CONNECT_TIMEOUT = 8000;
    public static int SOCKET_READ_TIMEOUT = 30000;

    /**
     * Returns the body only for status 200; any other status, a missing entity or an exception
     * gives null. The finally block shuts down this call's connection manager whether or not the
     * request succeeded, after the body has been read into memory.
     */
    public static byte[] syncGetBytes(String url) {
        byte[] data = null;
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse httpResponse = client.execute(request);
            if (httpResponse != null) {
                StatusLine status = httpResponse.getStatusLine();
                if (status != null && status.getStatusCode() == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        InputStream inputStream = entity.getContent(); // 取得Response
                        // Entity的输入流对象
                        data = IOUtils.convertStreamToBytes(inputStream);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return data;
    }

    /**
     * 同步http post request 获取服务器数据
     */

    public static HttpResponse syncPost(String sendUrl, List<NameValuePair> params) {
        // Returns the response only for status 200, with its entity still unread for the caller to
        // consume. It returns null for other statuses, an encoding failure or any exception.
        HttpResponse response = null;
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        HttpPost httppost = new HttpPost(sendUrl);
        httppost.setEntity(entity);
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            response = client.execute(httppost);
            if (response.getStatusLine().getStatusCode() == 200) {
                Log.i("http", "httpclient");
                return response;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens a GET stream. gzip is requested only when blGzip is true, but the body is unwrapped
     * whenever the server reports gzip encoding. A readTimeout of 0 or less keeps the connection's
     * default. On any exception the message is printed and null is returned.
     */
    public static InputStream getInputStreamFromURL(String strURL, boolean blGzip, int connectTimeout, int readTimeout) {
        InputStream urlStream = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (blGzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            connection.setConnectTimeout(connectTimeout);
            if (readTimeout > 0) {
                connection.setReadTimeout(readTimeout);
            }
            // Reading the content encoding makes the connection and fetches the response headers,
            // so both timeouts must be set before this line.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                urlStream = new GZIPInputStream(connection.getInputStream());
            } else {
                urlStream = connection.getInputStream();
            }
            return urlStream;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Saves the URL's body to strPathFileName and returns false if the stream cannot be opened or
     * any file step throws. A failed copy may leave a partly written file behind.
     */
    public static boolean downloadFile(String strURL, String strPathFileName, boolean blGzip, int connectTimeout, int readTimeout) {
        InputStream is = null;
        OutputStream os = null;
        boolean succ = true;
        try {
            is = getInputStreamFromURL(strURL, blGzip, connectTimeout, readTimeout);
        } catch (Exception e) {
        }
        if (is == null) {
            return false;
        }

        try {
            File dpath = new File(strPathFileName);
            // An existing file is deleted and then recreated. Parent directories are created only
            // when the file did not already exist.
            if (dpath.exists()) {
                dpath.delete();
            } else {
                String parent = dpath.getParent();
                File pDir = new File(parent);
                if (!pDir.exists()) {
                    pDir.mkdirs();
                }
            }
            dpath.createNewFile();

            os = new FileOutputStream(dpath);
            // Copies in 4096-byte chunks until read returns 0 or -1.
            byte[] bs = new byte[4096];
            int len = 0;
            while (is != null && (len = is.read(bs)) > 0) {
                os.write(bs, 0, len);
            }
            os.flush();
        } catch (Exception e) {
            succ = false;
        }
        // Both streams are closed even after a failed copy. Errors while closing are ignored and
        // do not change succ.
        try {
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
        }
        return succ;
    }



}
