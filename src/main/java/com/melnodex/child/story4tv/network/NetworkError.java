/*
 * Defines integer status codes, zero for success and negatives for failures. It also keeps one
 * shared static slot for the last exception, with two ways to turn it into text.
 */
package com.melnodex.child.story4tv.network;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetworkError {

	public static final int SUCCESS = 0;// 正常
	public static final int UNKNOWN = -1;// 未知错误
	public static final int CONNECT_TIMEOUT_FOR_CONN = -2;// 连接超时
	public static final int NOT_FOUND_404 = -3;// 返回了404
	public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;// 内容返回时出错
	public static final int CANCEL = -5;// 请求被取消
	public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;// 连接前无可用网络
	public static final int HOST_NAME_RESOLVE_ERROR = -7;// 解析主机名出错
	public static final int UNCOMPRESS_ERROR = -8;// 解压缩出错
	public static final int OPEN_CONN_ERROR = -9;// 打开连接出错
	public static final int CONNECT_ERROR =-10;

	/**
	 * Static and public, so any code can overwrite it; both methods read whatever value it holds
	 * at call time.
	 */
	public static Exception EXCEPTION = null;

	/**
	 * Returns the full stack trace prefixed with "EXCEPTION=", or an empty string when no
	 * exception is stored.
	 */
	public static String getException() {
		String str;
		if (null != EXCEPTION) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			EXCEPTION.printStackTrace(pw);
			str = "EXCEPTION=" + sw.toString();
		} else {
			str = "";
		}
		return str;
	}

	public static String excToString() {
		return null == EXCEPTION ? "" : EXCEPTION.toString();
	}
}
