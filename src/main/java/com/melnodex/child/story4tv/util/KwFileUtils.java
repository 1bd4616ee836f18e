/*
 * Measures free storage in whole megabytes on the volume DirMgr selects: the app files directory
 * when internal storage is in use, otherwise the external storage root. It returns 0 when that
 * external storage is not mounted, and 99 if measuring throws. getAvailableSpace turns the figure
 * back into bytes and formats it as text. The two private test methods read byte counts for the
 * files and data directories and log a message.
 */
package com.melnodex.child.story4tv.util;

import android.os.Environment;
import android.os.StatFs;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.base.io.DirMgr;

import java.io.File;

public class KwFileUtils {

    /**
     * 获取剩余空间
     * @return
     */
    public static int getAvailableSpaceInt() {
        // Returned unchanged if anything in the try block throws.
        int space = 99;
        try {
            String externalStorageState = Environment.getExternalStorageState();
            // The mount state is checked only when external storage is measured.
            if(DirMgr.isUseInternalStorage() || externalStorageState.equals(Environment.MEDIA_MOUNTED)) {

                File path;
                if (DirMgr.isUseInternalStorage()) {
                    path = App.getContext().getFilesDir();
                } else {
                    path = Environment.getExternalStorageDirectory();
                }

                StatFs sf = new StatFs(path.getPath());
                long blockSize = sf.getBlockSizeLong();
                long availableBlocks = sf.getAvailableBlocksLong();

                // For example, 51,200 available blocks of 4096 bytes is 209,715,200 bytes, which
                // gives 200 MB. Any fraction of a megabyte is truncated.
                space = (int) (availableBlocks * blockSize / 1024 / 1024);
            } else {
                space = 0;
            }
        } catch(Exception e) {
        }
        return space;
    }

    public static String getAvailableSpace() {
        String space = "";
        try {
            int availableMb = getAvailableSpaceInt();
            // Converts the MB count to bytes. Returns an empty string if anything throws.
            space = FileUtils.getFileSizeS((long) availableMb * 1024 * 1024);
        } catch(Exception e) {}
        return space;
    }

    private static void test() {
        File path = App.getContext().getFilesDir();
        StatFs sf = new StatFs(path.getPath());

        long availableBytes = sf.getAvailableBytes();
        FileUtils.getFileSizeS(availableBytes);

        AppLog.e ("TAG", "获取内部存储的大小了");

    }

    private static void test2() {
        //获取 data 目录
        File path = Environment.getDataDirectory();
        StatFs sf = new StatFs(path.getPath());

        long availableBytes = sf.getAvailableBytes();
        FileUtils.getFileSizeS(availableBytes);

        AppLog.e ("TAG", "获取内部存储的大小了");

    }
}
