/*
 * Downloads one CommonBean's URL into its cache file on a background thread, resuming from bytes
 * already on disk with an HTTP Range request. The finished file is then copied to the bean's
 * download path. start() launches KwRunnable, which checks network and space and calls
 * downloadFile; that method opens the file through getFileAccess and the connection through
 * getConnection, then reads in buffered chunks. Progress and status live in the bean's fields plus
 * the _cancelDownload flag, which pause, stop and terminal states raise to end the read loop.
 * Changes go to the Handler as Messages whose what is a DownloadEvent ordinal and whose obj is the
 * bean.
 */
package com.melnodex.child.story4tv.download;

import android.os.Handler;
import android.os.Message;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.IOUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.util.KwFileUtils;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.child.story4tv.base.db.DbManager;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.core.utils.StringUtil;
import com.melnodex.ui.utils.MultiOperationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class Downloader {
    /**
     * Threshold compared with KwFileUtils.getAvailableSpaceInt() before a download starts; a
     * smaller value stops the task with NOT_ENOUGH_SPACE, which sendError does not retry.
     */
    public static final int SPACE_LIMIT = 15;

    private static final String TAG = "下载";

    /**
     * Size of the read buffer and of each disk write; the constructor sets it to 65536 bytes.
     */
    private int BUFFER_DOWNLOADER_LEN;
    private static int MAX_BUFFER_LEN = 1024 * 256;
    private static int MIN_BUFFER_LEN = 1024 * 32;
    private static String FORMAT = "aac";
    private static String BITRATE = "48k";
    private static String CUR_HOST = "";
    private static int DEFAULE_BITRATE = 48;
    private CommonBean _bean;
    private String _url;
    private Handler _handler;
    /**
     * True means idle: it starts true so the first start() passes the isBusy check, and the read
     * loop stops as soon as it sees it raised.
     */
    private boolean _cancelDownload = true;
    /**
     * Consecutive retries since data last arrived; downloadFile zeroes it whenever a chunk is
     * written, and retry() gives up once it exceeds 3.
     */
    private int _retryTimes = 0;
    /**
     * Retries since the last start(); retry() gives up once this exceeds 10, even if chunks keep
     * arriving between failures.
     */
    private int _totalRetryTimes = 0;
    /**
     * Set by forceresume(); lets the next PAUSE notification, which would otherwise be dropped as
     * a repeat, be turned into WAITING.
     */
    private boolean _forceResume = false;// 强制等待。Waitting应该是系统切换阶段

    /**
     * Shared by start(), which runs it on a new thread, and retry(), which runs it directly on the
     * current download thread.
     */
    private Runnable _startDownloadFile = new KwRunnable();
    /**
     * Key under which MultiOperationUtils throttles progress writes to the database.
     */
    private static final String DB_REPORT_PROGRESS = "db_report_progress";

    private class KwRunnable implements Runnable {
        @Override
        public void run() {
            // Checks run in this order so no DOWNLODING state is posted when the network or free
            // space is missing; sendError treats both errors as terminal.
            boolean netWorkOn = NetworkStateUtil.isNetworkAvaliable();
            if (!netWorkOn) {
                sendError(DownloadError.NETWORK_DISCONNECTED);
                return;
            }

            // 检查是空间是否够再下载
            if (KwFileUtils.getAvailableSpaceInt() < SPACE_LIMIT) {
                // 空间不够
                sendError(DownloadError.NOT_ENOUGH_SPACE);
                return;
            }
            // DOWNLODING leaves _cancelDownload false, so the task stays busy into downloadFile.
            notifyStateChanged(DownloadState.DOWNLODING);

            // An empty URL ends as FAILED through notifyStateChanged rather than sendError, so
            // there is no retry and no ERROR message.
            if (StringUtil.isNullOrEmpty(_bean.mUrl)) {
                notifyStateChanged(DownloadState.FAILED);
                return;
            }

            downloadFile(_bean.mUrl);
        }
    }

    /**
     * Writes the cache and final file paths, computed by DownloadManager, back into the bean, so
     * the bean passed in is changed.
     */
    public Downloader(CommonBean commonBean, Handler handler) {
        _handler = handler;
        _bean = commonBean;
        _bean.mCachePath = DownloadManager.getTmpPlayFilePath(_bean);
        _bean.mFilePath = DownloadManager.getDownloadFilePath(_bean);
        BUFFER_DOWNLOADER_LEN = 1024 * 64;
    }

    public CommonBean getBean() {
        return _bean;
    }

    /**
     * Reruns the whole download synchronously inside the failing call's stack, hence the
     * main-thread check. Returns false without network or past either limit, leaving sendError to
     * mark the task FAILED. Example: the fourth consecutive call raises _retryTimes to 4 and
     * returns false.
     */
    private boolean retry() {
        AppLog.mustNotMainThread();

        if (!NetworkStateUtil.isNetworkAvaliable()) {
            return false;
        }

        AppLog.e(TAG, "retry time:" + _retryTimes);
        AppLog.e(TAG, "network is avaliable");

        _retryTimes++;
        _totalRetryTimes++;
        if (_retryTimes > 3 || _totalRetryTimes > 10) {
            return false;
        }
        if (_retryTimes > 1) {
            _url = null;
        }

        // The rerun must begin busy, otherwise its read loop would take a raised flag as a pause.
        _cancelDownload = false;
        AppLog.i(TAG, _bean.mName + "  重试：" + _retryTimes);
        // The rerun reports its own outcome, so returning true makes sendError skip its failure
        // report.
        _startDownloadFile.run();
        return true;
    }

    public DownloadState getState() {
        if (_bean == null)
            return DownloadState.FAILED;

        return _bean.mDownloadState;
    }

    public boolean isBusy() {
        return !_cancelDownload;
    }

    public int getRid() {
        if (_bean == null)
            return 0;
        return _bean.mRid;
    }

    /**
     * Synchronized so two concurrent calls cannot both pass the isBusy check before
     * _cancelDownload is cleared.
     */
    public synchronized void start() {
        if (this.isBusy()) {
            AppLog.i(TAG, "不要重复开始");
            return;
        }

        // A non-empty final file counts as complete: sizes come from its length and COMPELETED is
        // posted; if the bean already holds COMPELETED, notifyStateChanged drops the repeat and
        // allDone is not run.
        if (FileUtils.isExits(_bean.mFilePath)) {
            long actlFileSize = FileUtils.getFileLength(_bean.mFilePath);
            if (actlFileSize != 0) {
                _bean.mDownloadSize = actlFileSize;
                _bean.mFileSize = (int) actlFileSize;
                _bean.mDlProgress = 100;
                notifyFileLength(_bean.mFileSize);

                notifyStateChanged(DownloadState.COMPELETED);
                return;
            }
        }
        // Cleared before PREPARING is posted, and PREPARING leaves the flag alone, so isBusy() is
        // already true before the thread starts.
        _cancelDownload = false;
        _retryTimes = 0;
        _totalRetryTimes = 0;

        notifyStateChanged(DownloadState.PREPARING);
        Thread downloadThread = new Thread(_startDownloadFile);
        downloadThread.setName("DownloadTask-" + _bean.mRid);
        downloadThread.start();
    }

    /**
     * Toggles on the busy flag, not on the bean's state: a running task is paused, an idle one is
     * marked WAITING.
     */
    public void pauseOrResume(boolean syncCallBack) {
        if (!_cancelDownload)
            pause(syncCallBack);
        else
            resume(syncCallBack);
    }

    public void pause(boolean syncCallBack) {
        AppLog.i(TAG, "用户暂停");
        if (_bean.mDownloadState == DownloadState.COMPELETED) {
            // 下载完成时不再处理
            return;
        }

        // While busy it only raises the cancel flag and lets the read loop post PAUSE; with
        // syncCallBack false the state is set first, so that later PAUSE is dropped as a repeat
        // and no message is sent. While idle, syncCallBack true posts PAUSE at once.
        if (!_cancelDownload) {
            if (syncCallBack) {
            } else {
                _bean.mDownloadState = DownloadState.PAUSE;
            }
            _cancelDownload = true;
        } else {
            if (syncCallBack) {
                notifyStateChanged(DownloadState.PAUSE);
            } else {
                _bean.mDownloadState = DownloadState.PAUSE;
            }
        }
    }

    public void markFailed() {
        _bean.mDownloadState = DownloadState.FAILED;
    }

    public void stop() {
        AppLog.i(TAG, "用户stop");
        _cancelDownload = true;
        notifyStateChanged(DownloadState.DELET);
    }

    /**
     * Starts nothing: an idle, unfinished task is only marked WAITING, posted when syncCallBack is
     * true and silent otherwise; a busy task is left alone.
     */
    public void resume(boolean syncCallBack) {
        if (_bean.mDownloadState == DownloadState.COMPELETED) {
            // 下载完成时不再处理
            return;
        }
        if (!_cancelDownload) {
            return;
        }

        if (syncCallBack) {
            notifyStateChanged(DownloadState.WAITING);
        } else {
            _bean.mDownloadState = DownloadState.WAITING;
        }
    }

    /**
     * Sets PAUSE directly and raises both flags; when a running loop next sees the cancel flag it
     * posts PAUSE, which notifyStateChanged turns into WAITING because the state already matches
     * and _forceResume is set.
     */
    public void forceresume() {
        if (_bean.mDownloadState == DownloadState.COMPELETED) {
            // 下载完成时不再处理
            return;
        }

        _bean.mDownloadState = DownloadState.PAUSE;
        _forceResume = true;
        _cancelDownload = true;
    }

    /**
     * PARAM_ERROR is terminal in sendError, so a missing URL or cache path fails without retry.
     */
    private final boolean checkParam(String url, String file) {
        if (StringUtil.isNullOrEmpty(url)) {
            sendError(DownloadError.PARAM_ERROR);
            return false;
        }

        if (StringUtil.isNullOrEmpty(file)) {
            sendError(DownloadError.PARAM_ERROR);
            return false;
        }

        return true;
    }

    /**
     * Opens the cache file positioned where writing should resume and syncs mDownloadSize to that
     * offset. Returns null when the file is already complete or not found.
     */
    private RandomAccessFile getFileAccess(final String filename) {
        long startPos = 0;
        RandomAccessFile fileAccess = null;
        try {
            // 取最小文件长度
            startPos = Math.min(_bean.mDownloadSize, FileUtils.getFileLength(filename));
            if (startPos == _bean.mFileSize && 0 != startPos) {
                // 文件已下完, 不用再下载了
                _bean.mDownloadSize = _bean.mFileSize;
                _bean.mDlProgress = 100;
                notifyStateChanged(DownloadState.COMPELETED);
                return null;
            } else if ((startPos > _bean.mFileSize) && (_bean.mFileSize > 0) || (_bean.mFileSize <= 0)) {
                // 出现了文件数据长度非法的情况
                FileUtils.deleteFile(filename);
                startPos = 0;
                _bean.mFileSize = 0;
                _bean.mDownloadSize = 0;
            } else {
                _bean.mDownloadSize = startPos;
            }

            // Mode rwd makes each content write go to the device synchronously.
            fileAccess = new RandomAccessFile(new File(filename), "rwd");
            fileAccess.seek(startPos);
        } catch (FileNotFoundException e) {
            AppLog.e(TAG, e);
            sendExpMsg(DownloadError.FILE_NOT_FOUND, e);
            sendError(DownloadError.FILE_NOT_FOUND);
        } catch (IOException e) {
            IOUtils.closeQuietly(fileAccess);

            sendError(DownloadError.FILE_IO_ERROR);
        }
        return fileAccess;
    }

    /**
     * Returns an unconnected request carrying a Range header when the size is known. Otherwise it
     * sends a plain GET to learn the size, and returns null when that ends the task as 404, too
     * small or already complete.
     */
    private HttpURLConnection getConnection(String url, long startPos) {
        URL netUrl = null;
        HttpURLConnection conn = null;

        try {
            netUrl = new URL(url);
            conn = (HttpURLConnection) netUrl.openConnection();
        } catch (IOException e1) {
            sendError(DownloadError.OPEN_CONNECTION_ERROR);
            return null;
        }
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // Identity encoding keeps the body uncompressed, so Content-Length and the bytes read
        // match the file size.
        conn.setRequestProperty("Accept-Encoding", "identity");

        try {
            conn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            sendError(DownloadError.PROTOCOL_ERROR);
            conn.disconnect();
            return null;
        }

        // Only taken when getFileAccess has reset the size, which also reset startPos to 0, so no
        // Range is needed.
        if (_bean.mFileSize <= 0) {
            // 没有文件大小，取文件大小
            try {
                // getResponseCode sends the request; an IOException here is only logged and
                // getContentLength below decides.
                int responseCode = conn.getResponseCode();
                AppLog.i(TAG, "Response code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    sendError(DownloadError.NET_ERROR_404);
                    conn.disconnect();
                    return null;
                }
            } catch (IOException e) {
                AppLog.e(TAG, e);
            }


            try {
                // getContentLength returns -1 when the server gives no length, which then fails
                // the size check below.
                _bean.mFileSize = conn.getContentLength();
            } catch (IllegalStateException ex) {
                return null;
            }

            AppLog.i(TAG, "文件总大小：" + _bean.mFileSize);
            notifyFileLength(_bean.mFileSize);
            // Anything up to 5120 bytes, including -1, is rejected: the size resets to 0 and
            // UNKOWN_FILE_LENGTH goes to the retry path.
            if (_bean.mFileSize <= 1024 * 5) {
                conn.disconnect();
                _bean.mFileSize = 0;
                sendError(DownloadError.UNKOWN_FILE_LENGTH);
                return null;
            }

            // 文件下完了
            boolean cacheFileDownloaded = _bean.mFileSize == FileUtils.getFileLength(_bean.mCachePath);
            boolean downloadFileDownloaded = _bean.mFileSize == FileUtils.getFileLength(_bean.mFilePath);

            if (cacheFileDownloaded || downloadFileDownloaded) {
                notifyStateChanged(DownloadState.COMPELETED);

                conn.disconnect();
                return null;
            }
        } else {
            // A 200 reply that ignores this range is handled in downloadFile.
            conn.setRequestProperty("Range", "bytes=" + startPos + "-" + _bean.mFileSize);
        }
        return conn;
    }

    /**
     * Runs on the download thread and reports outcomes through sendError or notifyStateChanged
     * rather than a return value.
     */
    private final void downloadFile(final String url) {
        if (!checkParam(url, _bean.mCachePath)) {
            return;
        }

        RandomAccessFile fileAccess = getFileAccess(_bean.mCachePath);
        if (null == fileAccess) {
            return;
        }

        // Read after getFileAccess, which has already set mDownloadSize to the resume offset.
        long startPos = _bean.mDownloadSize;
        AppLog.e("lxpmoon", url);
        HttpURLConnection conn = getConnection(url, startPos);
        if (null == conn) {
            IOUtils.closeQuietly(fileAccess);
            return;
        }

        InputStream is = null;
        try {
            is = conn.getInputStream();
            // A 200 to a ranged request carries the whole file, so writing restarts at offset 0.
            // Example: resuming at 262144, a 200 reply seeks back to 0.
            if (startPos > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 服务器未按Range返回，整个文件从头写入
                fileAccess.seek(0);
                startPos = 0;
                _bean.mDownloadSize = 0;
            }
        } catch (IOException e) {
            conn.disconnect();
            IOUtils.closeQuietly(fileAccess);
            sendExpMsg(DownloadError.GET_NETSTREAM_ERROR, e);
            sendError(DownloadError.GET_NETSTREAM_ERROR);
            return;
        }

        try {
            // Fills the buffer across several reads and writes only when it is full or the stream
            // ends, so each disk write is BUFFER_DOWNLOADER_LEN bytes except the last. Example:
            // reads of 16384 then 49152 bytes make one 65536-byte write.
            byte[] buffer = new byte[BUFFER_DOWNLOADER_LEN];
            int len = 0;
            int bufferSize = 0;
            while (true) {
                // Both checks run before each read, so a pause or network loss is noticed once the
                // current blocking read returns.
                if (!NetworkStateUtil.isNetworkAvaliable()) {
                    sendError(DownloadError.NETWORK_DISCONNECTED);
                    break;
                }

                if (_cancelDownload) {
                    notifyStateChanged(DownloadState.PAUSE);
                    break;
                }

                len = is.read(buffer, bufferSize, BUFFER_DOWNLOADER_LEN - bufferSize);
                bufferSize += (len == -1) ? 0 : len;
                if ((bufferSize >= BUFFER_DOWNLOADER_LEN) || ((len == -1) && (bufferSize > 0))) {
                    // 下载了一段数据
                    _retryTimes = 0;// 能下载数据就清零重试次数
                    fileAccess.write(buffer, 0, bufferSize);
                    startPos += bufferSize;
                    // Breaks before posting progress; the final state is settled after the loop.
                    if (startPos >= _bean.mFileSize) {// 已经下完了
                        break;
                    }

                    notifyDownloadProgress((int) startPos);
                    bufferSize = 0;
                }
                if (len == -1) {
                    break;
                }
            }

            // A stream that ends short of the size goes to the retry path; loops ended by pause or
            // network loss fall through both branches.
            if (startPos >= _bean.mFileSize) {// 已经下完了
                notifyStateChanged(DownloadState.COMPELETED);
            } else if (len == -1) {
                sendError(DownloadError.DOWNLOAD_IO_ERROR);
            }

            // On the retry path this runs only after the nested rerun has returned.
            _cancelDownload = true;

        } catch (IOException e) {
            sendExpMsg(DownloadError.DOWNLOAD_IO_ERROR, e);
            sendError(DownloadError.DOWNLOAD_IO_ERROR);
        } catch (Exception e) {
            sendError(DownloadError.DOWNLOAD_WEB_ERROR);
        } finally {
            IOUtils.closeQuietly(is);

            if (null != conn) {
                conn.disconnect();
            }
            IOUtils.closeQuietly(fileAccess);
        }
    }

    private void sendExpMsg(DownloadError error, Exception e) {

    }

    /**
     * Network loss, bad parameters, low space, 404 and LIMITED end the task. Other errors try
     * retry() and are reported only if it declines. Failure sets the state directly, so an ERROR
     * message goes out with the error ordinal in arg1 but no STATE_CHANGED.
     */
    private void sendError(DownloadError error) {
        if (_bean.mDownloadState == DownloadState.PAUSE || _bean.mDownloadState == DownloadState.COMPELETED) {
            // 暂停的任务不报告错误
            return;
        }

        AppLog.e(TAG, error.toString());
        switch (error) {
            case NETWORK_DISCONNECTED:
                _cancelDownload = true;
                break;
            case PARAM_ERROR:
                _cancelDownload = true;
                break;
            case NOT_ENOUGH_SPACE:
                _cancelDownload = true;
                break;
            case NET_ERROR_404:
                _cancelDownload = true;
                break;
            case LIMITED:
                _cancelDownload = true;
                break;
            default:
                // 其他错误先尝试重试
                if (!retry()) {
                    _cancelDownload = true;
                } else {
                    return;
                }
        }
        _bean.mDownloadState = DownloadState.FAILED;


        if (null != _handler) {
            Message msg = _handler.obtainMessage(DownloadEvent.ERROR.ordinal(), error.ordinal(), 0, _bean);
            _handler.sendMessage(msg);
        }
    }

    /**
     * Skipped once the task is PAUSE. Example: 524288 of 1048576 bytes gives 50; the int cast
     * truncates and the clamp keeps the value at most 100.
     */
    private void notifyDownloadProgress(final int progress) {
        if (_bean.mDownloadState == DownloadState.PAUSE) {
            return;
        }

        _bean.mDownloadSize = progress;
        if (_bean.mFileSize != 0) {
            _bean.mDlProgress = (int) ((100.0 * (double) (_bean.mDownloadSize)) / ((double) _bean.mFileSize));
            if (_bean.mDlProgress > 100) {
                _bean.mDlProgress = 100;
            }
        }

        // 限制数据库写入频率，下载完成时必写
        if (MultiOperationUtils.CanExcute(DB_REPORT_PROGRESS, 5000) || _bean.mDlProgress == 100) {
            DbManager.instance().update("download_table", _bean);
        }

        AppLog.e("lxpmoon", _bean.mName + "::" + _bean.mDlProgress);

        if (null != _handler) {
            Message msg = _handler.obtainMessage(DownloadEvent.PROGRESS_REPORT.ordinal(), 0, 0, _bean);
            _handler.sendMessage(msg);
        }
    }

    /**
     * Any state except PREPARING and DOWNLODING marks the task idle. A repeat of the current state
     * is dropped, except a repeated PAUSE while _forceResume is set, which becomes WAITING once.
     * COMPELETED runs allDone before the state is stored.
     */
    private void notifyStateChanged(final DownloadState stat) {
        AppLog.i(TAG, "notifyStateChanged: " + stat.toString());

        if (stat != DownloadState.PREPARING && stat != DownloadState.DOWNLODING) {
            _cancelDownload = true;
        }

        DownloadState nStat = stat;
        if (stat == _bean.mDownloadState) {
            if (stat == DownloadState.PAUSE && _forceResume) {
                _forceResume = false;
                nStat = DownloadState.WAITING;
            } else {
                return;
            }
        }

        if (nStat == DownloadState.COMPELETED) {
            allDone();
        }
        _bean.mDownloadState = nStat;

        if (null != _handler) {
            Message msg = _handler.obtainMessage(DownloadEvent.STATE_CHANGED.ordinal(), nStat.ordinal(), 0, _bean);
            _handler.sendMessage(msg);
        }
    }

    /**
     * Deletes the cache only if the final file exists after the copy, then saves the completed
     * bean.
     */
    private void allDone() {
        _bean.mDownloadSize = _bean.mFileSize;
        _bean.mDlProgress = 100;
        _bean.mDownloadState = DownloadState.COMPELETED;

        FileUtils.copyFile(_bean.mCachePath, _bean.mFilePath);
        if (FileUtils.isExist(_bean.mFilePath)) {
            FileUtils.deleteFile(_bean.mCachePath);
        }

        DbManager.instance().update("download_table", _bean);
    }

    /**
     * Stores the length and writes the bean to the database before posting it in arg1.
     */
    private void notifyFileLength(final int filelen) {
        _bean.mFileSize = filelen;
        DbManager.instance().update("download_table", _bean);

        if (null != _handler) {
            Message msg = _handler.obtainMessage(DownloadEvent.FILELENGTH_REPORT.ordinal(), filelen, 0, _bean);
            _handler.sendMessage(msg);
        }
    }

}
