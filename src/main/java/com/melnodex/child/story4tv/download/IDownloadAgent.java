/*
 * Contract for a download front end keyed by CommonBean: adding one bean or a list, starting,
 * pausing and deleting a single task or all tasks for a given bean, checking whether a download
 * exists or can be played, and a destroy hook.
 */
package com.melnodex.child.story4tv.download;

import com.melnodex.child.story4tv.data.CommonBean;

import java.util.List;

public interface IDownloadAgent {

    void addDownload(CommonBean bean);

    void deleteAllTask(CommonBean commonBean);

    void deleteTask(CommonBean bean);

    void onDestroy();

    /**
     * 按已有的rid列表添加下载项目列表
     */
    public void addDownloads(List<CommonBean> beans);

    /**
     * 判断是否存在下载
     */
    public boolean isExist(CommonBean bean);

    /**
     * 是否可以播放
     */
    public boolean isReadyToPlay(CommonBean bean);

    public void startAllTask(CommonBean commonBean);

    public void startTask(CommonBean bean);

    public void pauseAllTask(CommonBean commonBean);

    public void pauseTask(CommonBean bean);
}
