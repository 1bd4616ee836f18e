/*
 * Plain record of one download entry: ids, title, status, byte counts, progress and media
 * metadata, with toString for logging.
 */
package com.melnodex.child.story4tv.data;

public class DownloadBean {
	public int mBookId;
	public int mRid;
	public String mTitle;
	public int mStatus;
	public long mTotalLen;
	public long mDownloadLen;
	public String mSig;
	public int mProgress;
	public String mDownloadPath = "";
	public String mFormat;
	public String mArtist;
	public int mDuration;
	public int mBookType;

	public String directory;

	public DownloadBean() {

	}

	/**
	 * Positional mapping: tableId goes to mBookId, sourceId to mRid and book to mBookType. The int
	 * lengths widen into the long fields, so sizes above Integer.MAX_VALUE cannot be passed
	 * through here.
	 */
	public DownloadBean(int tableId, int sourceId, String directory, String name, int status, int filelength, int downlength, String sig, int progress,
	                    String format, String artist, int duration, int book) {
		this.mBookId = tableId;
		this.mRid = sourceId;
		this.directory = directory;
		this.mTitle = name;
		this.mStatus = status;
		this.mTotalLen = filelength;
		this.mDownloadLen = downlength;
		this.mSig = sig;
		this.mProgress = progress;
		this.mFormat = format;
		this.mArtist = artist;
		this.mDuration = duration;
		this.mBookType = book;
	}

	@Override
	public String toString() {
		// Leaves out mDownloadPath, mArtist, mDuration and mBookType.
		return "rid = " + mRid + "; tableId = " + mBookId + "; directory = " + directory
				+ "; name = " + mTitle + "; status = " + mStatus + "; filelength = "
				+ mTotalLen + "; downlength = " + mDownloadLen + "; sig = " + mSig
				+ "; format = " + mFormat + "; progress = " + mProgress + ";";
	}

}
