/*
 * Lists the download lifecycle states, each tied to a fixed integer code. code() gives that number
 * and parse() maps it back, so the codes round-trip for values 0 to 7.
 */
package com.melnodex.child.story4tv.download;

public enum DownloadState {
    Null(0),
    WAITING(1),   //等待下载
    PREPARING(2),   //正在准备下载
    COMPELETED(3),  //下载完成
    DOWNLODING(4),  //下载中
    FAILED(5),      //下载失败
    PAUSE(6),       //暂停下载
    DELET(7);       //删除下载
    private int mCode = 0;

    DownloadState(int code) {
        mCode = code;
    }

    public int code() {
        return mCode;
    }

    public static DownloadState parse(int n) {
        switch (n) {
            case 0:
                return Null;
            case 1:
                return WAITING;
            case 2:
                return PREPARING;
            case 3:
                return COMPELETED;
            case 4:
                return DOWNLODING;
            case 5:
                return FAILED;
            case 6:
                return PAUSE;
            case 7:
                return DELET;
            // Any other code, e.g. -1 or 8, falls back to Null rather than throwing.
            default:
                return Null;
        }
    }
}
