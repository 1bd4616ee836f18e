/*
 * Implements the registry. getDownloadedMVFile is the only method that reads the disk: it tries an
 * exact file path first and then a pattern search. init leaves the list empty, and the record
 * queries return constant results.
 */
package com.melnodex.child.story4tv.media.mvcache;

import android.net.Uri;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.mgr.DownloadMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MVCacheDownloadMgrImpl implements IMVCacheDownloadMgr {
    List<CommonBean> mvDownedList;

    @Override
    public void init() {
        mvDownedList = new ArrayList<CommonBean>();
        loadDownedMvList();
    }

    @Override
    public void release() {
    }

    /**
     * Joins id and quality with an underscore, for example 42 and "hd" give "42_hd".
     */
    public static String buildCacheFileName(long mvId, String quality) {
        return mvId + "_" + quality;
    }

    public Uri getDownloadedMVFile(CommonBean mv, String quality) {
        Uri fileUri = null;
        if (mv == null) {
            return null;
        }

        // The exact name is rid-size with the dat4 extension, for example rid 7 with size 1048576
        // gives "7-1048576".
        String filePath = DownloadMgr.getDownloadFilePath(mv.mRid + "-" + mv.mFileSize, "dat4");
        File file = new File(filePath);
        if (file.exists()) {
            fileUri = Uri.fromFile(file);
            if (fileUri != null) {
                return fileUri;
            }
        }
        // The pattern accepts any suffix after the id, for example 7-2048.dat4. The first file in
        // the array wins, and any exception just ends the search.
        try {
            // fall back to any finished file of this resource in the download directory
            File[] files = FileUtils.getFilesByRegex(
                    DirMgr.getDirectory(2),
                    mv.mRid + "-.*.dat4", null);
            if (files != null && files.length > 0) {
                return Uri.fromFile(files[0]);
            }
        } catch (Exception e) {
        }
        // Reaching this line means neither lookup found a file, so the result is null.
        return fileUri;

    }

    @Override
    public List<CommonBean> getDownloadedMVList() {
        return mvDownedList;
    }

    @Override
    public int getDownedCount() {
        // Gives 0 when init has not run yet.
        if (mvDownedList != null) {
            return mvDownedList.size();
        } else {
            return 0;
        }
    }

    private void loadDownedMvList() {

    }

    public boolean addDownloadMVFile(CommonBean mv, String quality,
                                     String fileName) {

        // Only a null bean is rejected; any other bean yields true without being recorded.
        if (mv == null) {
            return false;
        }
        return true;

    }

    public void delDownedMv(CommonBean mv, String quality) {
    }

    public boolean getMvDownRecord(CommonBean mv, String quality) {

        return true;
    }

    public CommonBean hasHighQualityMVRecord(CommonBean mv, String quality) {

        return null;

    }

    public CommonBean hasLowQualityMVRecord(CommonBean mv, String quality) {
        return null;

    }

}
