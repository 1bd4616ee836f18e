/*
 * Downloads a URL to a file asynchronously through one shared OkHttpClient and reports progress,
 * success or failure to a listener. download enqueues the request. The response callback streams
 * the body into a temporary file in saveDir and then renames it to the final name, so a partly
 * written download never carries the final name. The listener is called from the OkHttp callback
 * thread, not from the thread that called download.
 */
package com.melnodex.child.story4tv.view.utils;

import com.melnodex.core.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private OkHttpClient okHttpClient;
    public static final String TAG = "DownloadUtil";

    /**
     * Lazily creates the single instance; the method is already synchronized, so the inner locked
     * check repeats the same guard.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            synchronized (DownloadUtil.class) {
                if (downloadUtil == null) {
                    downloadUtil = new DownloadUtil();
                }
            }
        }
        return downloadUtil;
    }

    /**
     * The client is created once with OkHttp defaults and reused for every download.
     */
    private DownloadUtil() {
        if (null == okHttpClient) {
            okHttpClient = new OkHttpClient();
        }
    }

    public void download(final String url, final String fileName, final String saveDir, final OnDownloadListener listener) {
        // A null extension makes the saved file end in -0.mp4.
        download(url, fileName, null, saveDir, listener);
    }

    /**
     * @param url      下载连接
     * @param fileName 文件名
     * @param extName  后缀名
     * @param saveDir  储存下载文件的目录
     * @param listener 下载监听
     */
    public void download(final String url, final String fileName, final String extName,
                         final String saveDir, final OnDownloadListener listener) {
        try {
            // A malformed URL makes the builder throw here, and the outer catch turns that into
            // onDownloadFailed. Everything after enqueue runs asynchronously.
            Request request = new Request.Builder().url(url).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // 下载失败
                    listener.onDownloadFailed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    // 储存下载文件的目录
                    try {
                        // A non-2xx status is reported as failure before any file is created; the
                        // finally block still closes the body.
                        if (!response.isSuccessful()) {
                            listener.onDownloadFailed();
                            return;
                        }
                        // saveDir is created or kept before writing, and the temporary file is
                        // named fileName plus -0.cat.
                        String savePath = ensureDir(saveDir);
                        is = response.body().byteStream();
                        long total = response.body().contentLength();
                        File tempFile = new File(savePath, getTempName(fileName));
                        fos = new FileOutputStream(tempFile);
                        long sum = 0;
                        int lastReported = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Progress is a percentage of contentLength; e.g. 2048 of 20480 bytes
                            // gives 10. It is reported once per multiple of 10, and 0 is never
                            // reported because lastReported starts at 0.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            if (total > 0 && progress % 10 == 0) {
                                if (progress != lastReported) {
                                    listener.onDownloading(progress);
                                    lastReported = progress;
                                }
                            }
                        }
                        // After the last chunk, the rename is the commit step. On success the
                        // listener hears onDownloadSuccess; otherwise the temporary file is
                        // removed and failure is reported.
                        fos.flush();
                        File finalFile = new File(savePath, getName(fileName, extName));
                        if (tempFile.renameTo(finalFile)) {
                            listener.onDownloadSuccess();//重命名成功
                        } else {
                            tempFile.delete();
                            listener.onDownloadFailed();
                        }
                        // 下载完成
                    } catch (Exception e) {
                        // Any read, write or directory error ends as a single onDownloadFailed
                        // call.
                        listener.onDownloadFailed();
                    } finally {
                        // Each stream is closed in its own try, so one failed close does not skip
                        // the others.
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                        if (response != null) {
                            response.body().close();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onDownloadFailed();
            }
        }
    }

    /**
     * 判断下载目录是否存在
     *
     * @throws IOException
     */
    private String ensureDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir);
        //参数saveDir可以为目录/aaa/bbb或文件/aaa/bbb.xxx
        //mkdirs()创建目录；createNewFile()创建文件
        if (!downloadFile.mkdirs()) {
            // mkdirs returns false when it creates nothing, for example when the directory already
            // exists. createNewFile then leaves an existing path unchanged and only creates a
            // missing file.
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    private String getTempName(String name) {
        return name + "-0.cat";
    }

    private String getName(String name, String extName) {
        // Without an extension the name gets -0.mp4. Otherwise extName is appended as given, so it
        // must include its dot: "song" with ".mp3" gives "song.mp3".
        if (StringUtil.isNullOrEmpty(extName))
            return name + "-0.mp4";
        return name + extName;
    }

    /**
     * Callbacks for one download: zero or more onDownloading calls, followed by success or
     * failure.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
