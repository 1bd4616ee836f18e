/*
 * Static helpers over java.io.File for existence, creation, deletion, copy, sizes and directory
 * listings. Listing methods go through list, which turns a null path, a non-directory or an I/O
 * error into an empty array, so they return an empty array rather than null.
 */
package com.melnodex.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 文件操作；列目录的方法从不返回 null
 */
public class FileUtils {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Same result as isExist under a second name.
     */
    public static boolean isExits(String path) {
        return isExist(path);
    }

    /**
     * Creates the file (and its parent directories) with the given length.
     */
    public static boolean createEmptyFile(String path, int size) {
        File f = new File(path);
        File parent = f.getParentFile();
        // The result of mkdirs is not checked; a failure shows up as an IOException from opening
        // the file and gives false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f, "rw");
            // setLength grows the file with undefined content or truncates an existing longer file
            // to exactly size bytes.
            raf.setLength(size);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(raf);
        }
    }

    public static boolean mkdir(String path) {
        File f = new File(path);
        // True also when the directory already exists.
        return f.isDirectory() || f.mkdirs();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * Children are deleted first because a non-empty directory cannot be removed; their own
     * results are ignored, so only the top entry decides the return value.
     */
    private static boolean delete(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }
        }
        // A path that is already gone also counts as success.
        return f.delete() || !f.exists();
    }

    /**
     * Removes the directory only when it holds nothing.
     */
    public static boolean deleteEmptyDir(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        String[] list = f.list();
        // list() is null for anything that is not a readable directory, so files and missing paths
        // give false.
        return f.isDirectory() && list != null && list.length == 0 && f.delete();
    }

    public static boolean fileCopy(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dst = new File(to);
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(from);
            // An existing destination is overwritten from its start.
            out = new FileOutputStream(dst);
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    public static boolean copyFile(String from, String to) {
        return fileCopy(from, to);
    }

    /**
     * Total length of the files under dir, recursively.
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                // Recursion adds up file lengths only; directory entries themselves count 0.
                size += getDirSize(c);
            }
        }
        return size;
    }

    public static File[] getDirs(String path) {
        List<File> res = new ArrayList<File>();
        for (File f : list(path)) {
            if (f.isDirectory()) {
                res.add(f);
            }
        }
        return res.toArray(new File[0]);
    }

    public static File[] getFiles(String path) {
        return getFiles(path, null);
    }

    /**
     * Plain files in the directory whose names end with one of exts (any file when exts is null).
     */
    public static File[] getFiles(String path, String[] exts) {
        List<File> res = new ArrayList<File>();
        for (File f : list(path)) {
            if (f.isFile() && hasExt(f.getName(), exts)) {
                res.add(f);
            }
        }
        return res.toArray(new File[0]);
    }

    /**
     * Plain files in dir whose whole name matches regex and, if exts is given, one of the
     * extensions.
     */
    public static File[] getFilesByRegex(String dir, String regex, String[] exts) {
        Pattern p = Pattern.compile(regex);
        List<File> res = new ArrayList<File>();
        for (File f : getFiles(dir, exts)) {
            if (p.matcher(f.getName()).matches()) {
                res.add(f);
            }
        }
        return res.toArray(new File[0]);
    }

    /**
     * Parent directory of the path, without a trailing separator.
     */
    public static String getFilePath(String path) {
        // A bare name such as "a.txt" has no parent and gives "".
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    public static long getFileLength(String path) {
        if (path == null) {
            return 0;
        }
        File f = new File(path);
        return f.isFile() ? f.length() : 0;
    }

    /**
     * Human readable size, e.g. 1536 gives "1.50K".
     */
    public static String getFileSizeS(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double s = size;
        int i = -1;
        // Divides by 1024 while the value is at least 1024, up to T: 1536 gives s = 1.5 with i =
        // 0, printed "1.50K"; 2^50 bytes stop at T and print "1024.00T".
        while (s >= 1024 && i < units.length - 1) {
            s /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", s, units[i]);
    }

    private static File[] list(String path) {
        File[] files = path == null ? null : new File(path).listFiles();
        return files == null ? new File[0] : files;
    }

    private static boolean hasExt(String name, String[] exts) {
        if (exts == null) {
            return true;
        }
        String lower = name.toLowerCase(Locale.US);
        for (String e : exts) {
            // A case-insensitive suffix test, so "TXT" matches "notes.txt", and an ext without a
            // dot also matches names like "mytxt"; null entries are skipped.
            if (e != null && lower.endsWith(e.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
