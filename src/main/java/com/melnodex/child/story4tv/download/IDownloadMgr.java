/*
 * Contract for a download registry keyed by integer rid and pid values. It returns one task, the
 * tasks for a pid, or all tasks as a SparseArray. Items are added under an album bean. It starts,
 * pauses and deletes single tasks or all tasks for a pid, and answers existence, playability,
 * local Uri and downloaded-state queries, plus a destroy hook.
 */
package com.melnodex.child.story4tv.download;

import android.net.Uri;
import android.util.SparseArray;

import com.melnodex.child.story4tv.data.CommonBean;

import java.util.List;

public interface IDownloadMgr {

    CommonBean getDownload(int rid);

    List<CommonBean> getAlbumTasks(int pid);

    SparseArray<CommonBean> getAllTask();

    void addDownload(CommonBean album, CommonBean item);

    void deleteAllTask(int pid);

    void deleteTask(int pid, int rid);

    void onDestroy();

    /**
     * 按已有的rid列表添加下载项目列表
     */
    void addDownloads(CommonBean album, List<CommonBean> beans);

    /**
     * 根据rid判断是否存在下载
     */
    boolean isExist(int pAlbumRid, int rid);

    /**
     * 是否可以播放
     */
    boolean isReadyToPlay(int rid);

    /**
     * 获取本地文件地址
     */
    Uri getLocalUri(int rid);

    void startAllTask(int pid);

    void startTask(int rid);

    void pauseAllTask(int pid);

    void pauseTask(int rid);

    boolean isDownloaded(int pid);
}
