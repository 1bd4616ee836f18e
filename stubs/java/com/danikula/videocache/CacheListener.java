// Stand-in for AndroidVideoCache (com.danikula.videocache, fork API): progress of a URL's cache file.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
