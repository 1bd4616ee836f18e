/*
 * Callback contract for an HttpSession. It covers start, progress with the latest data chunk and
 * total versus downloaded sizes, finish, and failure, each passing the session along.
 */
package com.melnodex.child.story4tv.base.http;

public interface IHttpNotify {

    /**
     * 通知任务开始了
     */
	void IHttpNotifyStart(HttpSession session, int tag, HttpResult result);

    /**
     * 通知任务完成了
     */
	void IHttpNotifyFinish(HttpSession session,  HttpResult result);

    /**
     * 任务下载过程中的进度通知
     *
     * @param data
     *            通知给调用者的数据
     * @param dataLen
     *            当前通知数据的长度
     */
    void IHttpNotifyProgress(HttpSession session, int totalSize, int downLoadSize, byte[] data, int dataLen);

    /**
     * 请求失败的回调
     */
    void IHttpNotifyFailed(HttpSession session, HttpResult result);

}
