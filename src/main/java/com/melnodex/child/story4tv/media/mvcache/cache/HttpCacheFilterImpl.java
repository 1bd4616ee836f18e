/*
 * Writes downloaded media bytes for the current item into a cache file whose name is built from
 * the item's mRid and mFileSize plus an optional "-c2" suffix, with the ".cat" extension while
 * partial and ".mp4" once finished. setMvInfo must run first to pick the item and file name; the
 * write, save and lookup methods then act only when handed that same object by reference.
 * createCacheFile or loadCacheFileToAppend opens a random-access channel, appendCacheToFile writes
 * chunks at given offsets, and saveUnfinishCacheFile or saveFinishCacheFile closes it, the latter
 * also renaming the file. A single reused CacheFilterNode carries progress to the listener, and
 * the failure, user-break and pending-write flags gate the calls until resetCacheFlag clears them.
 */
package com.melnodex.child.story4tv.media.mvcache.cache;

import android.net.Uri;

import com.melnodex.base.io.IOUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.data.CommonBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class HttpCacheFilterImpl implements IHttpCacheFilter {

    /**
     * The item being cached; every check against it uses reference equality, so an equal but
     * distinct bean is treated as a different item.
     */
    CommonBean curMv;
    String curQuality = "MP4";
    boolean mIs265 = false;
    /**
     * Base file name without extension, set by setMvInfo; the partial and finished files differ
     * only by the extension appended to it.
     */
    String cacheFileNoExt;
    String cacheDir;
    File curCacheingFile;
    RandomAccessFile curCacheFileStream;
    FileChannel curFh;
    /**
     * Created lazily by the first create, load or failure and then reused for every later file, so
     * its fields are overwritten rather than reset.
     */
    CacheFilterNode curCacheNode;
    IHttpCacheDownloadListener listener;
    /**
     * Once set by a write error, blocks appendCacheToFile and both save methods until
     * resetCacheFlag clears it.
     */
    boolean bCacheFileFailed = false;
    /**
     * Marks bytes written since the channel was opened; both save methods do nothing while it is
     * false.
     */
    private boolean modifyFlag = false;
    /**
     * Set by breakCacheFile; blocks create, append and load until resetCacheFlag clears it.
     */
    private boolean userBreakCacheFile = false;
    public static final String NAME_265 = "-c2";

    public HttpCacheFilterImpl(IHttpCacheDownloadListener listener) {
        curMv = null;
        cacheFileNoExt = null;
        cacheDir = null;
        curCacheingFile = null;
        curCacheFileStream = null;
        curFh = null;
        curCacheNode = null;
        bCacheFileFailed = false;
        this.listener = listener;
        cacheDir = DirMgr.getDirectory(13);
    }

    private String buildCacheFileName(CommonBean mv, String mvQuality) {

        // For example mRid 42, mFileSize 1000 and an H.265 item give "42-1000-c2".
        String fileNameNoExt = mv.mRid + "-" + mv.mFileSize + get265Prefix();
        return fileNameNoExt;
    }

    @Override
    public String get265Prefix() {
        return mIs265 ? NAME_265 : "";
    }

    @Override
    public synchronized boolean hasUnFinishCacheFile(CommonBean mv) {
        // Without a chosen item or a built name there is no path to test, so the answer is false.
        if (mv == null || mv != curMv || cacheFileNoExt == null) {
            return false;
        }
        String unFinishCacheFile = cacheDir + cacheFileNoExt + EXT_UNFINISH;
        File file = new File(unFinishCacheFile);
        return file.exists();
    }

    @Override
    public synchronized void createCacheFile(CommonBean mv, byte[] mvFirstDatas, long fileSize,
                                             long beginPos) {
        if (userBreakCacheFile) {
            AppLog.d("HttpGetProxy", "createCacheFile-failed->but userBreakCacheFile is true");
            return;
        }
        // A channel still open from an earlier call is handed to saveUnfinishCacheFile so its
        // bytes can be reported before the file is reopened.
        if (curCacheFileStream != null) {
            AppLog.d("HttpGetProxy", "createCacheFile--->has unfinish file--->save old file");
            saveUnfinishCacheFile(mv);
        }
        if (mv == null || mv != curMv) {
            AppLog.d("HttpGetProxy", "createCacheFile--->mv=" + mv + "--->is curMv:"
                    + (mv == curMv ? true : false));
            return;
        }
        curCacheingFile = new File(cacheDir + cacheFileNoExt + EXT_UNFINISH);
        AppLog.d("HttpGetProxy", "cache file path:" + cacheDir + cacheFileNoExt + EXT_UNFINISH);
        try {
            AppLog.d("HttpGetProxy", "is cacheing file exist:" + curCacheingFile.exists());
            // Writing past the current end would leave a hole in the file, so the call stops
            // without opening anything; for example beginPos 5000 against a 4096-byte file returns
            // here.
            if (beginPos > curCacheingFile.length()) {
                AppLog.d("HttpGetProxy", "beginpos:" + beginPos + ",filesize:"
                        + curCacheingFile.length() + ", so just return, do not append data");
                return;
            }
            AppLog.d("HttpGetProxy", "set write file pointer to beginPos:" + beginPos);
            closeStream();
            // Mode "rw" creates the file if missing and keeps existing bytes, so data written at
            // beginPos overwrites from that offset onward.
            curCacheFileStream = new RandomAccessFile(curCacheingFile, "rw");
            curFh = curCacheFileStream.getChannel();
            if (mvFirstDatas != null) {
                curFh.position(beginPos);
                // Marking the file as changed lets a later save call go through.
                modifyFlag = true;
                curFh.write(ByteBuffer.wrap(mvFirstDatas));
                AppLog.d("HttpGetProxy", "createCacheFile--->firstdata--->" + mvFirstDatas.length);
            }
            if (listener != null) {
                if (curCacheNode == null) {
                    curCacheNode = new CacheFilterNode();
                }
                curCacheNode.cacheFile = curCacheingFile.getAbsolutePath();
                curCacheNode.cacheId = curMv.mRid;
                // Reports only the length of the first chunk, not the file's full length after the
                // write.
                curCacheNode.cacheFileSize = mvFirstDatas != null ? mvFirstDatas.length : 0;
                curCacheNode.urlContentSize = fileSize;
                curCacheNode.quality = curQuality;
                listener.startCacheFile(curCacheNode);
            }
        } catch (Exception e) {
            AppLog.d("HttpGetProxy", "createCacheFile --------e2-----IOException-----");
            bCacheFileFailed = true;
            if (listener != null) {
                if (curCacheNode == null) {
                    curCacheNode = new CacheFilterNode();
                }
                curCacheNode.cacheId = curMv.mRid;
                curCacheNode.quality = curQuality;
                listener.downloadCacheFailed(curCacheNode, e);
            }
            closeStream();
            try {
                if (curCacheingFile != null) {
                    curCacheingFile.delete();
                }
            } catch (Exception e1) {

            }
            curCacheingFile = null;
        }
    }

    @Override
    public synchronized void appendCacheToFile(CommonBean mv, byte[] remote_mvDatas, int bytes_read,
                                               long beginPos) {
        if (userBreakCacheFile) {
            AppLog.d("HttpGetProxy", "appendCacheToFile-failed->but userBreakCacheFile is true");
            return;
        }
        // Chunks are dropped when an earlier write failed, the item differs or no channel is open,
        // which happens until create or load succeeds.
        if (bCacheFileFailed || mv == null || mv != curMv || cacheFileNoExt == null
                || curCacheFileStream == null) {
            return;
        }
        try {
            // The flag is set before the offset check, so even a rejected chunk counts as a change
            // for the next save.
            modifyFlag = true;
            // Same rule as in createCacheFile: a chunk may start at or before the end of the file,
            // never past it.
            if (beginPos > curCacheingFile.length()) {
                AppLog.d("HttpGetProxy", "appendCacheToFile-failed->beginpos:" + beginPos
                        + ",filelength:" + curCacheingFile.length());
                return;
            }
            curFh.position(beginPos);
            // A full buffer is written directly; otherwise only the first bytes_read bytes are
            // copied, e.g. 3000 out of an 8192-byte buffer.
            if (remote_mvDatas.length == bytes_read) {
                ByteBuffer bf = ByteBuffer.wrap(remote_mvDatas);
                curFh.write(bf);
            } else {
                byte[] data = new byte[bytes_read];
                System.arraycopy(remote_mvDatas, 0, data, 0, bytes_read);
                ByteBuffer bf = ByteBuffer.wrap(data);
                curFh.write(bf);
            }

            if (listener != null) {
                curCacheNode.cacheFileSize = curCacheingFile.length();
                // Progress is measured from the file's length on disk, not from the sum of
                // appended chunk sizes.
                int percent = getCacheingPercent(curCacheingFile.length(),
                        curCacheNode.urlContentSize);
                listener.downloadCacheProcess(curCacheNode, percent);
            }
        } catch (IOException e) {
            if (listener != null && curCacheNode != null) {
                curCacheNode.cacheId = curMv.mRid;
                curCacheNode.quality = curQuality;
                listener.downloadCacheFailed(curCacheNode, e);
            }
            AppLog.d("HttpGetProxy", "---3-------------------appendCacheToFile:" + e.getMessage());
            // Only IOException is caught here; the flag blocks every later append and save for
            // this file.
            bCacheFileFailed = true;
        }
    }

    private int getCacheingPercent(long cacheByteLen, long contentLen) {
        // Float division: 2500 cached of 10000 gives 25; a zero contentLen gives Integer.MAX_VALUE
        // through float infinity, or 0 when nothing is cached.
        return (int) (1.0f * cacheByteLen / contentLen * 1.0f * 100);
    }

    private synchronized void closeStream() {
        IOUtils.closeQuietly(curFh);
        IOUtils.closeQuietly(curCacheFileStream);
        // Clearing both references is what the other methods' null checks on the stream depend on.
        curFh = null;
        curCacheFileStream = null;
    }

    @Override
    public synchronized void loadCacheFileToAppend(CommonBean mv, int range, long fileSize) {
        if (userBreakCacheFile) {
            AppLog.d("HttpGetProxy", "loadCacheFileToAppend-failed->but userBreakCacheFile is true");
            return;
        }
        if (mv == null || mv != curMv) {
            return;
        }
        // Reopens an existing partial file for resuming without writing to it; range is used only
        // in the log.
        curCacheingFile = new File(cacheDir + cacheFileNoExt + EXT_UNFINISH);
        if (curCacheingFile != null && curCacheingFile.exists()) {
            try {
                closeStream();
                // The write flag stays false, so a save straight after loading does nothing until
                // a chunk is appended.
                curCacheFileStream = new RandomAccessFile(curCacheingFile, "rw");
                curFh = curCacheFileStream.getChannel();
                AppLog.d("HttpGetProxy", "loadCacheFileToAppend-->old file size:"
                        + curCacheingFile.length());
                if (listener != null) {
                    if (curCacheNode == null) {
                        curCacheNode = new CacheFilterNode();
                    }
                    curCacheNode.cacheFile = curCacheingFile.getAbsolutePath();
                    curCacheNode.cacheId = curMv.mRid;
                    curCacheNode.cacheFileSize = curCacheingFile.length();
                    curCacheNode.urlContentSize = fileSize;
                    curCacheNode.quality = curQuality;
                    // The listener learns how many bytes are already on disk, which is where
                    // appending should resume.
                    listener.loadOldCacheFile(curCacheNode, curCacheingFile.length());
                }
            } catch (FileNotFoundException e) {
                AppLog.d("HttpGetProxy", "---3-------------------loadCacheFileToAppend:---ex->"
                        + e.getMessage());
                bCacheFileFailed = true;
                curCacheFileStream = null;
                curCacheingFile = null;
            }
        } else {
            AppLog.d("HttpGetProxy", "---2-------------------loadCacheFileToAppend:--not exists-->"
                    + range);
        }
    }

    @Override
    public synchronized void saveUnfinishCacheFile(CommonBean mv) {
        if (bCacheFileFailed || modifyFlag == false || mv == null || mv != curMv
                || curCacheFileStream == null) {
            AppLog.d("HttpGetProxy", "++3+saveUnfinishCacheFile++failed++++modifyFlag:"
                    + modifyFlag + "-->mv is cur:" + (mv == curMv ? true : false)
                    + "--->stream is " + curCacheFileStream);
            return;
        }
        try {
            // The file keeps its ".cat" extension, so hasUnFinishCacheFile, getOldCacheFile and
            // loadCacheFileToAppend can find it later.
            curFh.close();
            curCacheFileStream.close();
            curCacheFileStream = null;
            curFh = null;
            modifyFlag = false;
            AppLog.d("HttpGetProxy",
                    "saveUnfinishCacheFile-->save file:" + curCacheingFile.length());
            if (listener != null) {
                curCacheNode.cacheFileSize = curCacheingFile.length();
                listener.endCacheFile(curCacheNode);
            }
            curCacheingFile = null;
        } catch (Exception e) {
            AppLog.d("HttpGetProxy", "++e+saveUnfinishCacheFile+++:" + e.getMessage());
        }
    }

    @Override
    public synchronized void saveFinishCacheFile(CommonBean mv) {
        if (bCacheFileFailed || modifyFlag == false || mv == null || mv != curMv
                || curCacheFileStream == null || curCacheingFile == null) {
            AppLog.d("HttpGetProxy", "----saveFinishCacheFile++failed-----modifyFlag:"
                    + modifyFlag + "-->mv is cur:" + (mv == curMv ? true : false)
                    + "--->stream is " + curCacheFileStream);
            return;
        }
        try {
            curFh.close();
            curCacheFileStream.close();
            curCacheFileStream = null;
            curFh = null;
            modifyFlag = false;
            AppLog.d("HttpGetProxy",
                    "saveFinishCacheFile-->save file:" + curCacheingFile.length());
            Thread.sleep(0);
            // Renaming to the ".mp4" name is what marks the cache as complete for
            // getFinishedCacheFile.
            File cmpFile = new File(cacheDir + cacheFileNoExt + EXT_FINISH);
            curCacheingFile.renameTo(cmpFile);
            AppLog.d("HttpGetProxy", "saveFinishCacheFile-->rename file:" + cmpFile.getName());
            if (listener != null) {
                if (curCacheNode != null) {
                    // Both sizes are set to the renamed file's length, so the listener sees the
                    // cache as whole.
                    curCacheNode.cacheFileSize = cmpFile.length();
                    curCacheNode.urlContentSize = cmpFile.length();
                    curCacheNode.cacheFile = cmpFile.getAbsolutePath();
                    listener.endCacheFile(curCacheNode);
                }
            }
        } catch (Exception e) {
            AppLog.d("HttpGetProxy", "###e###saveFinishCacheFile##IOException####" + e.getMessage());
        }
    }

    @Override
    public synchronized File getOldCacheFile(CommonBean mv) {
        if (mv == null || mv != curMv || cacheFileNoExt == null) {
            return null;
        }
        File file = new File(cacheDir + cacheFileNoExt + EXT_UNFINISH);
        if (file != null && file.exists()) {
            return file;
        }
        return null;
    }

    @Override
    public Uri getFinishedCacheFile() {
        if (cacheFileNoExt == null) {
            return null;
        }
        File file = new File(cacheDir + cacheFileNoExt + EXT_FINISH);
        if (file != null && file.exists()) {
            // Files of 1024 bytes or fewer are deleted and reported as absent.
            if (file.length() > 1024) {
                return Uri.fromFile(file);
            }
            file.delete();
        }
        return null;
    }

    @Override
    public Uri getUnfinishCacheFile() {
        if (cacheFileNoExt == null) {
            return null;
        }
        File file = new File(cacheDir + cacheFileNoExt + EXT_UNFINISH);
        if (file != null && file.exists()) {
            // Same 1024-byte threshold as for finished files: smaller partial files are deleted
            // and reported as absent.
            if (file.length() > 1024) {
                return Uri.fromFile(file);
            }
            file.delete();
        }
        return null;
    }

    @Override
    public void setMvInfo(CommonBean mv, String mvQuality, boolean is265) {
        // The previous item's partial file is saved first, passing curMv so the identity check in
        // saveUnfinishCacheFile matches.
        if (curMv != null) {
            AppLog.d("HttpGetProxy", "setMvInfo");
            saveUnfinishCacheFile(curMv);
            closeStream();
            curCacheingFile = null;
            curMv = null;
        }
        curMv = mv;
        // The flag must be set before the name is built, because get265Prefix reads it.
        mIs265 = is265;
        curQuality = mvQuality;
        if (mv != null) {
            cacheFileNoExt = buildCacheFileName(mv, mvQuality);
        }
    }

    @Override
    public void breakCacheFile() {
        userBreakCacheFile = true;
        if (listener != null) {
            // The node may still be null if no file was started or loaded for this filter.
            listener.breakDownloadCacheFile(curCacheNode);
        }
        if (modifyFlag) {
            // Pending bytes are saved as a partial file so a later session can resume from them.
            saveUnfinishCacheFile(curMv);
        }
    }

    @Override
    public void destoryFilter() {
        // Clearing the listener first means the save below runs without reporting endCacheFile.
        listener = null;
        saveUnfinishCacheFile(curMv);
        closeStream();
        curMv = null;
    }

    @Override
    public void resetCacheFlag(boolean releaseMv) {
        // On release, any stream and channel still open are closed and the references dropped.
        if (releaseMv) {
            curMv = null;
            closeStream();
            curCacheingFile = null;
        }
        // Flags are cleared in both cases, so the next create, load or append is no longer
        // blocked.
        modifyFlag = false;
        userBreakCacheFile = false;
        bCacheFileFailed = false;
    }
}
