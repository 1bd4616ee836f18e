/*
 * Hands out single shared cache-manager instances held in static fields. Each implementation is
 * created lazily on the first call to its getter, and later calls return that same object.
 */
package com.melnodex.child.story4tv.base.modulemgr;

import com.melnodex.child.story4tv.media.mvcache.IMVCacheMgr;
import com.melnodex.child.story4tv.media.mvcache.MVCacheMgrImpl;
import com.melnodex.child.story4tv.media.mvcache.IMVCacheDownloadMgr;
import com.melnodex.child.story4tv.media.mvcache.MVCacheDownloadMgrImpl;

public final class ModMgr {
    /**
     * mv缓存管理
     */
    private static IMVCacheMgr mvCacheMgr = null;
    /**
     * Stays null until getMvCacheDownMgr first runs, and nothing here resets either field.
     */
    private static IMVCacheDownloadMgr mvCacheDownMgr = null;

    public static IMVCacheMgr getMvCacheMgr() {
        if (mvCacheMgr == null) {
            mvCacheMgr = new MVCacheMgrImpl();
        }
        return mvCacheMgr;
    }

    public static IMVCacheDownloadMgr getMvCacheDownMgr() {
        if (mvCacheDownMgr == null) {
            mvCacheDownMgr = new MVCacheDownloadMgrImpl();
        }
        return mvCacheDownMgr;
    }

}
