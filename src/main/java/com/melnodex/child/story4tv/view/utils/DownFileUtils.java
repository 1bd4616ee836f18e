/*
 * Looks up a bean's cached video file and deletes files given as URIs.
 */
package com.melnodex.child.story4tv.view.utils;

import android.net.Uri;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.thirdparty.vidoecache.VideoCacheUtils;

import java.io.File;

public class DownFileUtils {
    /**
     * 获取缓存文件
     *
     * @return 缓存文件，不存在时为 null
     */
    public static File getCacheFin(CommonBean bean, boolean is265) {
        // The path is directory 13 followed directly by the video cache's generated name for the
        // bean's 265 or 264 play info. The file is returned only if it already exists.
        File dir = new File(DirMgr.getDirectory(13)
                + VideoCacheUtils.sFileNameGenerator.generate(bean.getPlayInfo(is265)));
        if (dir.exists()) {
            return dir;
        }
        return null;
    }

    public static void delFile(Uri fileName) {
        if (fileName == null)
            return;
        try {
            // The whole URI string is used as the path to delete; failures are logged and not
            // rethrown.
            String tag = fileName.toString();
            AppLog.e("TAG", "删除的文件是： " + tag);
            FileUtils.deleteFile(tag);
        } catch (Exception e) {
            AppLog.e("TAG", "delFile " + e);
        }
    }
}
