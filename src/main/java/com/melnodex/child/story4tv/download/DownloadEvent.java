/*
 * Event kinds the Downloader posts, each ordinal serving as a Message's what code.
 */
package com.melnodex.child.story4tv.download;

public enum DownloadEvent {
	STATE_CHANGED, PROGRESS_REPORT, FILELENGTH_REPORT, ERROR
}
