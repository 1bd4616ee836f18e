/*
 * Callback contract for download reports: per-task state, progress and file length keyed by a
 * CommonBean, plus the counts of downloading and waiting tasks and notices that carry an album id
 * or a data type.
 */
package com.melnodex.child.story4tv.base.observer;

import com.melnodex.child.story4tv.base.messagemgr.IObserverBase;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.download.DownloadState;

public interface IDownloadObserver extends IObserverBase {
 
    public void onReport_State(final CommonBean task, DownloadState state);

    public void onReport_Progress(final CommonBean task, int result);

    public void onReport_FileLength(final CommonBean task, long length);

    //第一个参数为正在下载，第二个为等待下载的条目
    public void onReport_TaskCountChanged(final int downloadingTask,final int waittingTask);
    
    public void onReport_AlbumChanged(final int albumid);
    
    public void onReport_DataChanged(final int dataType);
}
