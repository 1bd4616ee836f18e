/*
 * Builds one lazily created HttpProxyCacheServer for video, storing files in DirMgr directory 3.
 * Its disk policy deletes cached files only when free storage drops below MIN_REMAIN_SIZE
 * megabytes, then reports the trim. Its name generator hashes the URL path. updateRemainSize sets
 * that threshold from VIP status, and canPlay tests free space plus cache size against it.
 * updateState toggles a preference that records whether the user enables the cache.
 */
package com.melnodex.child.story4tv.thirdparty.vidoecache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.LruDiskUsage;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.melnodex.base.io.FileUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;
import com.melnodex.child.story4tv.util.KwFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCacheUtils {

    private static final String SP_USE_VIDEO_CACHE = "sp_use_video_cache";

    /**
     * Created on the first getProxy call and returned by every later call.
     */
    private static HttpProxyCacheServer proxy;
    //存储剩余空间需大于此值
    public static int MIN_REMAIN_SIZE = 100; // 单位 M

    /**
     * accept approves any size and count, so deletions are decided only by doTrim, from free
     * storage space.
     */
    public static LruDiskUsage sLruDiskUsage = new LruDiskUsage() {

        @Override
        protected boolean accept(File file, long totalSize, int totalCount) {
            return true;
        }

        @Override
        protected boolean doTrim(List<File> files) {

            // Whole megabytes free. KwFileUtils returns 99 if measuring throws and 0 if external
            // storage is not mounted.
            int remainSize = KwFileUtils.getAvailableSpaceInt();

            AppLog.e("TAG", "剩余空间是: " + remainSize);
            // 在阈值范围内,清除文件 需要区分会员容量大小
            if(remainSize < MIN_REMAIN_SIZE) {

                // Bytes freed so far in this pass.
                long currentRemoveSize = 0;
                // Deletes files in list order until bytes freed, counted in whole MB, plus the
                // starting free space reaches the threshold. With 80 MB free, a threshold of 100,
                // then 15 MB and 10 MB files: after the first file 15+80=95 so it continues, and
                // after the second 25+80=105 so it stops.
                for(File file : files) {
                    // currentRemoveSize 为字节, remainSize 为 M
                    if(currentRemoveSize / 1024L / 1024L + remainSize >= MIN_REMAIN_SIZE) {
                        break;
                    }
                    long length = file.length();
                    // A failed delete adds nothing, so the loop moves on to the next file.
                    if(file.delete()) {
                        currentRemoveSize += length;
                    }
                }

                // 上传友盟, 删除了文件; 空间不足的情况
                Map <String, String> map = new HashMap<>();
                // Reports the device model, app version and SDK level, plus the free space
                // measured before any deletion, e.g. "80M".
                map.put("mobile", Build.MODEL);
                map.put("vers", AppContext.VERSION_CODE);
                map.put("androidVers", Build.VERSION.SDK_INT + "");
                map.put("space", remainSize + "M");

                UMengUtil.sendUMengEvent("clear_cache_video", map);

                return true;
            }

            return true;
        }

    };

    public static FileNameGenerator sFileNameGenerator = new Md5FileNameGenerator() {

        @Override
        public String generate(String url) {
            String ur = getUrl(url);
            // A path of exactly "/" is left as is.
            if(!TextUtils.isEmpty(ur) && ur.length() > 1) {
                ur = ur.substring(1);
            }

            String extension = getExtension(ur);
            String name = ProxyCacheUtils.computeMD5(ur);
            return TextUtils.isEmpty(extension) ? name : name + "." + extension;
        }

        private String getUrl(String url) {
            String ur = "";
            try {
                URL u = new URL(url);
                ur = u.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return ur;
        }

        private String getExtension(String url) {
            String extension = "";
            int dotIndex = url.lastIndexOf('.');
            int slashIndex = url.lastIndexOf('/');
            // Keeps the text after the last dot only if the dot follows the last slash and at most
            // four characters follow it. For "a/b.mp4", dot 3 + 6 = 9 > 7, so the extension is
            // "mp4". For "a/b.abcde", 9 is not > 9, so there is none.
            if (dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + 4 > url.length()) {
                extension = url.substring(dotIndex + 1, url.length());
            }
            return extension;
        }
    };

    /**
     * The same directory is measured by canPlay and cleared by cleanVideoCacheDir.
     */
    public static File getVideoCacheDir () {
        File file = new File(DirMgr.getDirectory(3));
        AppLog.e("TAG", "file: " + file.getAbsoluteFile());
        return file;
    }

    /**
     * 清除视屏
     * @throws IOException
     */
    public static void cleanVideoCacheDir() throws IOException {
        // Empties the directory but keeps the directory itself.
        cleanDirectory(getVideoCacheDir());
    }

    /**
     * Does nothing if the directory is missing. A null listFiles result is skipped.
     */
    private static void cleanDirectory(File dir) throws IOException {
        if(!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if(files != null) {
            for(File file : files) {
                delete(file);
            }
        }
    }

    /**
     * Anything that is not an existing file is treated as a directory: it is emptied recursively,
     * then deleted itself.
     */
    private static void delete(File path) throws IOException {
        if(path.isFile() && path.exists()) {
            deleteOrThrow(path);
        } else {
            cleanDirectory(path);
            deleteOrThrow(path);
        }
    }


    /**
     * A file that no longer exists counts as deleted. A failed delete throws and stops the whole
     * clean, leaving the remaining entries in place.
     */
    private static void deleteOrThrow(File file) throws IOException {
        if(file.exists() && !file.delete()) {
            throw new IOException(String.format("File %s can\'t be deleted", file.getAbsolutePath()));
        }
    }

    public static HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer server;
        server = proxy;
        if(proxy == null) {
            proxy = newProxy(App.getContext());
            server = proxy;
        }

        return server;
    }

    private static HttpProxyCacheServer newProxy(Context context) {
        // A file-count limit of Integer.MAX_VALUE never applies, so space is governed by
        // sLruDiskUsage alone.
        HttpProxyCacheServer server = new HttpProxyCacheServer.Builder(context)
                .cacheDirectory(getVideoCacheDir())
                .maxCacheFilesCount(Integer.MAX_VALUE)
                .fileNameGenerator(sFileNameGenerator)
                .diskUsage(sLruDiskUsage)
                .build();

        // The listener is set on the class each time a proxy is built. It reports content-length
        // errors with the length, URL, free space and offset.
        HttpProxyCacheServer.setsErrorListener(new HttpProxyCacheServer.OnContentLengthErrorListener() {
            @Override
            public void onError(long contentLength, String url, long offset) {

                HashMap <String, String> map = new HashMap<>();

                map.put ("length", contentLength + "");
                map.put ("url", url);
                String availableSpace = KwFileUtils.getAvailableSpace();

                map.put ("remain", availableSpace);

                map.put("info", "l:" + contentLength + " o:" + offset + " u:" + url + " r:" +
                availableSpace);

                UMengUtil.sendUMengEvent("video_cache_416", map);
            }
        });

        return server;
    }


    /**
     * 会员需要保留更多的剩余空间
     */
    public static void updateRemainSize() {
        boolean vip = UserMgr.getIns().isVip();
        // Both doTrim and canPlay read this field, so the new value applies to their later calls.
        MIN_REMAIN_SIZE = vip ? 250 : 100;
    }

    /**
     * 如果当前剩余大小和在缓存大小加起来没有达到最小剩余空间的剩余, 就不能继续播放
     * @return
     */
    public static boolean canPlay() {
        int availableSpaceInt = KwFileUtils.getAvailableSpaceInt();

        long dirSize = FileUtils.getDirSize(new File(DirMgr.getDirectory(3)));

        // Integer division truncates to whole megabytes.
        long l = dirSize / 1024L / 1024L;
        AppLog.e("TAG", "剩余大小：" + availableSpaceInt + " cache大小：" + l);
        // Counts the cache as reclaimable space. With 60 MB free, 50 MB cached and a threshold of
        // 100, 110 ≥ 100, so playback is allowed.
        return availableSpaceInt + l >= MIN_REMAIN_SIZE;
    }

    /**
     * videoCache 开关
     */
    public static void updateState() {
        // Defaults to true when never saved, so the first toggle turns the cache off.
        boolean b = AppSPUtils.loadPrefBoolean(SP_USE_VIDEO_CACHE, true);

        b = !b;
        AppSPUtils.savePrefBoolean(SP_USE_VIDEO_CACHE, b);

        ToastUtils.showToast(b ? "使用 VideoCache" : "暂停使用 VideoCache");
    }

    public static boolean isUserOpenState() {
        return AppSPUtils.loadPrefBoolean(SP_USE_VIDEO_CACHE, true);
    }
}
