/*
 * Stores cache entries as files at base/category/hash, where hash is the key's hashCode in
 * decimal. Expiry times are kept in a SparseArray keyed by that same hash; cache and cacheFile
 * fill it, and isOutOfTime, getExpireDate and cleanOutOfDate read it. The map only survives
 * restarts through init and onDestroy, which store it as text in its own "expireTime" category.
 * Deletion goes through safeDelete, which renames files it cannot remove to ".delay" names that
 * cleanDelayDeletFiles clears later.
 */
package com.melnodex.child.story4tv.network.cache;

import android.util.SparseArray;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.core.data.DuoDate;
import com.melnodex.core.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileCacheImpl {
    private static String pathPrefBase;
    private Random rand;

    static {
        // The trailing separator lets a category name be appended directly to form its directory
        // path.
        pathPrefBase = DirMgr.getDirectory(3) + File.separator;
    }

    private static String delayDeleteFileExt = ".delay";
    private static String[] delayDeleteFileFilter = {delayDeleteFileExt};

    /**
     * The expiry records are stored as an ordinary cache entry in this category under this key,
     * and cleanOutOfDate skips that directory.
     */
    private static String expireCat = "expireTime";
    private static String expireKey = "expireTime";
    /**
     * Keyed by key.hashCode() with no category part, so the same key in two categories shares one
     * expiry entry.
     */
    private SparseArray<DuoDate> expireMap;

    public FileCacheImpl() {
        super();
        expireMap = new SparseArray<DuoDate>();
        rand = new Random(System.currentTimeMillis());
    }

    public void init() {
        byte[] expireBuf = readBytes(expireCat, expireKey);
        if (expireBuf == null || expireBuf.length == 0) {
            return;
        }

        String str = new String(expireBuf);
        // Each line has the form "hash*datetime", for example "-42*" followed by the DuoDate
        // string; onDestroy writes this same format.
        String[] expires = str.split("\r\n");
        if (expires == null) {
            return;
        }

        for (String expire : expires) {
            try {
                // A line without "*", with a non-numeric hash, or with a date DuoDate rejects is
                // skipped; the others still load.
                String[] arr = expire.split("\\*");
                if (arr.length > 1) {
                    int code = Integer.parseInt(arr[0]);
                    DuoDate ddate = new DuoDate(arr[1]);
                    expireMap.put(code, ddate);
                }
            } catch (Exception e) {
                continue;
            }
        }
    }

    public void onDestroy() {
        // With no records the file already on disk is left unchanged rather than overwritten with
        // an empty list.
        if (expireMap.size() == 0) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < expireMap.size(); i++) {
            int code = expireMap.keyAt(i);
            DuoDate ddate = expireMap.get(code);
            if (ddate != null) {
                sb.append(code);
                sb.append("*");
                sb.append(ddate.toDateTimeString());
                sb.append("\r\n");
            }
        }

        // The records entry is itself saved through cache, which also adds the records key's own
        // hash to the map.
        cache(expireCat, 60 * 60 * 24 * 365, 2, expireKey, sb.toString().getBytes());
    }

    /**
     *
     * @param category
     * @param key
     * @param data
     * @param timeGranu
     *            {@link DuoDate}
     * @param timeValue
     *            amount of timeGranu
     */
    public void cache(final String category, final int timeGranu, final int timeValue, final String key,
                      final String data) {
        // If getBytes runs out of memory, nothing is written and the previous entry stays.
        try {
            cache(category, timeGranu, timeValue, key, data.getBytes());
        } catch (OutOfMemoryError e) {
        }
    }

    public void cache(final String category, final int timeGranu, final int timeValue, final String key,
                      final byte[] data) {
        // Creates the category directory before the first write into it.
        FileUtils.mkdir(pathPrefBase + category);

        // Any previous file for this key is removed first, so createNewFile starts with an empty
        // file.
        File oldFile = getFileByKey(category, key);
        if (oldFile != null && FileUtils.isExist(oldFile.getPath())) {
            safeDelete(oldFile.getPath());
        }

        String pahtString = createSavePath(category, key);
        File file = new File(pahtString);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }

            // The expiry is recorded only after the write succeeds; if writing fails, the partial
            // file is deleted and no date is stored.
            int code = key.hashCode();
            expireMap.put(code, new DuoDate().increase(timeGranu, timeValue));
        } catch (IOException e) {
            e.printStackTrace();
            safeDelete(pahtString);
        }
    }

    public String cacheFile(final String category, final int timeGranu, final int timeValue, final String key,
                            final String strFile) {
        FileUtils.mkdir(pathPrefBase + category);
        File oldFile = getFileByKey(category, key);
        if (oldFile != null && FileUtils.isExist(oldFile.getPath())) {
            safeDelete(oldFile.getPath());
        }

        // Same path scheme as cache, so read, getFile and isExist find the copied file.
        String newPath = createSavePath(category, key);

        FileUtils.fileCopy(strFile, newPath);

        int code = key.hashCode();
        expireMap.put(code, new DuoDate().increase(timeGranu, timeValue));

        return newPath;
    }

    public String read(final String category, final String key) {
        byte[] data = readBytes(category, key);
        if (data == null)
            return null;

        try {
            return new String(data);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public byte[] readBytes(final String category, final String key) {
        File file = getFileByKey(category, key);
        if (file == null || !FileUtils.isExist(file.getPath()))
            return null;

        try {
            FileInputStream fis = new FileInputStream(file.getPath());

            try {
                // Sizes the buffer from available(), which for a local file is taken as its full
                // length, and reads it with one read call.
                int size = fis.available();
                byte[] data = new byte[size];
                fis.read(data);
                return data;
            } finally {
                fis.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getFile(final String category, final String key) {
        File f = getFileByKey(category, key);
        if (f == null || !FileUtils.isExist(f.getPath())) {
            return null;
        }
        return f.getPath();
    }

    /**
     * Returns true when the file is missing, when it has no recorded expiry, or when the expiry is
     * before now.
     */
    public boolean isOutOfTime(final String category, final String key) {
        File file = getFileByKey(category, key);
        if (file == null || !file.exists()) {
            return true;
        }

        DuoDate expired = getExpireDate(key);
        DuoDate current = new DuoDate();
        if (expired == null || expired.before(current)) {
            return true;
        }
        return false;
    }

    /**
     * getExpireTime
     *
     * @param category
     * @param key
     * @return can return null
     */
    public DuoDate getExpireDate(final String category, final String key) {
        File file = getFileByKey(category, key);
        if (file == null || !FileUtils.isExist(file.getPath()))
            return null;

        return getExpireDate(key);
    }

    /**
     * only check whether the file exist
     *
     * @param category
     * @param key
     * @return
     */
    public boolean isExist(final String category, final String key) {
        File file = getFileByKey(category, key);
        if (file == null)
            return false;
        return FileUtils.isExist(file.getPath());
    }

    public void delete(final String category, final String key) {
        File file = getFileByKey(category, key);
        if (file == null)
            return;

        if (FileUtils.isExist(file.getPath())) {
            safeDelete(file.getPath());
        }
    }

    /**
     * Scans the files in each category directory but the expiry records. A file with no recorded expiry is
     * deleted.
     */
    public void cleanOutOfDate() {
        // Only subdirectories of the base path are scanned, one per category.
        for (File dir : FileUtils.getDirs(pathPrefBase)) {
            if (expireCat.equals(dir.getName()))
                continue;
            File[] files = dir.listFiles();
            if (files == null)
                continue;
            for (File file : files) {
                DuoDate d = null;
                try {
                    // Names that are not decimal integers, such as renamed ".delay" files, leave d
                    // null and are deleted.
                    d = expireMap.get(Integer.parseInt(file.getName()));
                } catch (NumberFormatException e) {
                }
                if (d == null || d.before(new DuoDate()))
                    safeDelete(file.getPath());
            }
        }
    }

    /**
     * A null or empty category clears the whole base directory, including the stored expiry
     * records; the in-memory map is kept.
     */
    public void cleanCategory(final String category) {
        String path = pathPrefBase;
        if (!StringUtil.isNullOrEmpty(category)) {
            path += category;
        }

        safeDelete(path);
    }

    /**
     * Only files with the ".delay" extension are removed, one category directory at a time.
     */
    public void cleanDelayDeletFiles() {
        for (File dir : FileUtils.getDirs(pathPrefBase)) {
            File[] files = FileUtils.getFiles(dir.getPath(), delayDeleteFileFilter);
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * createSavePath
     *
     * @param category
     * @param key
     * @return pathPrefBase/category/key.hashCode()
     */
    private String createSavePath(final String category, final String key) {
        // For example, category "HTTP_CACHE" and a key whose hashCode is -42 map to base +
        // "HTTP_CACHE/-42".
        return new StringBuilder(pathPrefBase).append(category).append(File.separator).append(key.hashCode())
                .toString();
    }

    /**
     * Returns null instead of a File when nothing exists at the path, so callers test for null
     * before using the file.
     */
    private File getFileByKey(final String category, final String key) {
        File file = new File(createSavePath(category, key));
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * Callers pass the cache key; hashing it gives the same code that cache and cacheFile stored.
     */
    private DuoDate getExpireDate(final String filePathString) {
        int code = filePathString.hashCode();
        return expireMap.get(code);
    }

    // Deletes the path; a file that cannot be deleted is renamed to a random ".delay" name for later cleanup
    private void safeDelete(final String pathString) {
        // The first attempt goes through FileUtils; the steps below run only when the path
        // survives it.
        FileUtils.deleteFile(pathString);

        File file = new File(pathString);
        if (!file.exists()) {
            return;
        }

        // A directory that still exists is emptied child by child, each child handled the same
        // way, and the directory itself is left in place.
        if (file.isDirectory()) {
            File[] childs = file.listFiles();
            if (childs == null) {
                return;
            }
            for (File child : childs) {
                safeDelete(child.getPath());
            }

            return;
        }

        String dirPath = FileUtils.getFilePath(pathString) + File.separator;
        // For example, if nextInt returns 42 the name is "42.delay"; if that exists and the next
        // value is 7, it becomes "742.delay", since each retry prepends another random number.
        String newPath = rand.nextInt() + delayDeleteFileExt;
        while (FileUtils.isExist(dirPath + newPath)) {
            newPath = rand.nextInt() + newPath;
        }

        file.renameTo(new File(dirPath + newPath));
    }
}
