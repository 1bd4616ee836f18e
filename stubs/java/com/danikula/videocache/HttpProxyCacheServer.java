// Stand-in for AndroidVideoCache (com.danikula.videocache, fork API): no local HTTP proxy runs on this
// host. getProxyUrl hands on the original URL, or the file:// URI of its complete cache file (named by
// the FileNameGenerator in the cache directory), which is then touched in the DiskUsage and reported
// at 100 % to the listeners registered for that URL.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.file.DiskUsage;
import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpProxyCacheServer {

    public interface OnContentLengthErrorListener {
        void onError(long contentLength, String url, long offset);
    }

    /** Without a proxy no content-length error arises here, so the listener is not kept. */
    public static void setsErrorListener(OnContentLengthErrorListener listener) {
    }

    private final File mCacheRoot;
    private final FileNameGenerator mNameGenerator;
    private final DiskUsage mDiskUsage;
    private final Map<String, List<CacheListener>> mListeners = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HttpProxyCacheServer(Builder builder) {
        mCacheRoot = builder.cacheRoot;
        mNameGenerator = builder.nameGenerator;
        mDiskUsage = builder.diskUsage;
    }

    /** There is no proxy to stop. */
    public boolean isAlive() {
        return true;
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public String getProxyUrl(String url) {
        final File file = getCacheFile(url);
        if (!file.exists()) {
            return url;
        }
        try {
            mDiskUsage.touch(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final List<CacheListener> listeners;
        synchronized (mListeners) {
            List<CacheListener> l = mListeners.get(url);
            listeners = l == null ? new ArrayList<CacheListener>() : new ArrayList<>(l);
        }
        final String u = url;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : listeners) {
                    listener.onCacheAvailable(file, u, 100);
                }
            }
        });
        return Uri.fromFile(file).toString();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (mListeners) {
            List<CacheListener> l = mListeners.get(url);
            if (l == null) {
                l = new ArrayList<>();
                mListeners.put(url, l);
            }
            l.add(listener);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        synchronized (mListeners) {
            for (List<CacheListener> l : mListeners.values()) {
                l.remove(listener);
            }
        }
    }

    /** Ends the clients of one URL: its listeners are dropped. */
    public void shutdown(String url) {
        synchronized (mListeners) {
            mListeners.remove(url);
        }
    }

    private File getCacheFile(String url) {
        return new File(mCacheRoot, mNameGenerator.generate(url));
    }

    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator nameGenerator = new Md5FileNameGenerator();
        private DiskUsage diskUsage;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        /** The DiskUsage given decides what stays. */
        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            nameGenerator = generator;
            return this;
        }

        public Builder diskUsage(DiskUsage usage) {
            diskUsage = usage;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
