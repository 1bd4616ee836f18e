/*
 * Android Handler subclass with two int counters, for file length and downloaded length, both
 * starting at zero.
 */
package com.melnodex.child.story4tv.download;

import android.os.Handler;
import android.os.Message;

public class DownloadHandler extends Handler {

	private int mFileLen = 0;
	private int mDownLen = 0;

	public DownloadHandler() {
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
