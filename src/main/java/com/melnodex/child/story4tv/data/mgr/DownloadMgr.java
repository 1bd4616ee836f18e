/*
 * Builds an absolute file path named fileName.ex inside the directory that DirMgr returns for 2;
 * for example, "a" and "mp4" give ".../a.mp4".
 */
package com.melnodex.child.story4tv.data.mgr;

import com.melnodex.child.story4tv.base.io.DirMgr;

import java.io.File;

public class DownloadMgr {

    public static String getDownloadFilePath(String fileName, String ex) {
        File file = new File(new File(DirMgr.getDirectory(2)), fileName + "." + ex);
        return file.getAbsolutePath();
    }
}
