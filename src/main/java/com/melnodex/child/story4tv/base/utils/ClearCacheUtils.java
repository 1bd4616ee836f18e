/*
 * Deletes cached files under the directory that DirMgr returns for index 3. autoClear trims that
 * directory's top-level files to the newest ten once there are more than thirty. clearCache
 * empties the chosen folders recursively through innerClear, sums the Tuple totals it returns, and
 * builds a message with the file count and the size that getMib formats.
 */
package com.melnodex.child.story4tv.base.utils;

import com.melnodex.base.io.DuoPath;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.view.utils.TxUtils;
import com.tencent.rtmp.TXPlayerGlobalSetting;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ClearCacheUtils {

    /**
     * Running totals of bytes and files found by one innerClear walk.
     */
    static class Tuple {
        public long fileSize;
        public int fileCount;
    }

    public static void autoClear() {

        final int cacheCount = 30;
        final int saveCount = 10;

        File pathDir = new File(DirMgr.getDirectory(3));
        File[] files = pathDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname != null && pathname.isFile();
            }
        });

        // Nothing happens at 30 files or fewer, or when listing fails and returns null.
        if (files == null || files.length <= cacheCount)
            return;

        // oldest first, so the newest files survive
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                if (lhs == rhs)
                    return 0;

                if (lhs == null)
                    return -1;

                if (rhs == null)
                    return 1;

                long lastModifiedLhs = lhs.lastModified();
                long lastModifiedRhs = rhs.lastModified();

                return lastModifiedLhs < lastModifiedRhs ? -1 : (lastModifiedLhs == lastModifiedRhs ? 0 : 1);
            }
        });

        int len = files.length;
        // Deletes the len - saveCount oldest files: with 35 files, indices 0 to 24 go and the 10
        // newest remain.
        for (int i = 0; i < len - saveCount; i++) {
            try {
                files[i].delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param cleanPlayCache 清理播放缓存目录
     */
    public static String clearCache(final boolean cleanPlayCache) {
        try {
            long totalFileSize = 0;
            int totalFileCount = 0;

            List<File> folders = new ArrayList<>();

            if (cleanPlayCache) {
                folders.add(new File(DirMgr.getDirectory(3)));
                // The player cache folder is added only when TxUtils reports success. Any
                // exception here just leaves it out, so the other folder is still cleared.
                try{
                    if(TxUtils.isInitSuc())
                        folders.add(new File(TXPlayerGlobalSetting.getCacheFolderPath()));
                }catch (Exception e){}
            } else {
                // Without cleanPlayCache, only the HTTP_CACHE subfolder is emptied.
                File httpCacheFolder = new File(DuoPath.join(DirMgr.getDirectory(3), "HTTP_CACHE"));
                folders.add(httpCacheFolder);
            }

            List<Tuple> list = new ArrayList<>();
            for (File f : folders) {
                list.add(innerClear(f));
            }

            for (Tuple t : list) {
                totalFileSize += t.fileSize;
                totalFileCount += t.fileCount;
            }

            return "已清除" + totalFileCount + "个文件,"
                    + "为您清理" + getMib(totalFileSize) + "空间";
        } catch (Exception e) {
            // Any failure while clearing yields an empty string instead of a message.
            return "";
        }
    }

    public static String getMib(long size) {
        // Divides by 1048576, so 1572864 bytes gives 1.50M.
        return String.format("%.2f", ((double) size) / (1024.0 * 1024.0)) + "M";
    }

    /**
     * Post-order walk: each subdirectory is emptied before its own delete, and the folder passed
     * in is kept. A null or unlistable folder yields zero totals, and sizes and counts are taken
     * before each delete.
     */
    private static Tuple innerClear(File file) {
        Tuple t = new Tuple();
        if (file == null)
            return t;

        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            for (File p : files) {
                if (p.isDirectory()) {
                    Tuple sub = innerClear(p);
                    t.fileCount += sub.fileCount;
                    t.fileSize += sub.fileSize;
                } else {
                    t.fileSize += p.length();
                    t.fileCount++;
                }
                p.delete();
            }
        }
        return t;
    }
}
