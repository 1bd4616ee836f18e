/*
 * Fifteen named constants with no fields or methods, each identified only by its name and ordinal.
 */
package com.melnodex.child.story4tv.download;

public enum DownloadError {
	NETWORK_DISCONNECTED,
	UNKOWN_FILE_LENGTH,
	PROTOCOL_ERROR,
	URL_GET_ERROR, 
	URL_PARSE_ERROR, 
	OPEN_CONNECTION_ERROR, 
	DOWNLOAD_WEB_ERROR, 
	FILE_IO_ERROR, 
	DOWNLOAD_IO_ERROR, 
	GET_NETSTREAM_ERROR, 
	FILE_NOT_FOUND, 
	PARAM_ERROR, 
	NOT_ENOUGH_SPACE, 
	NET_ERROR_404,
	LIMITED
}
