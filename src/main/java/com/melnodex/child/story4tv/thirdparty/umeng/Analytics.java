/*
 * Wraps the MobclickAgent analytics SDK behind a single enum instance. init stores the context and
 * configures the SDK, and the lifecycle and page methods pass straight through to MobclickAgent.
 * sendEvent records custom events. Every method catches any Throwable, so analytics errors never
 * reach the caller. init must run first for the two-argument sendEvent to report anything.
 */
package com.melnodex.child.story4tv.thirdparty.umeng;

import android.content.Context;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.AppContext;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public enum Analytics {
	
	/**
	 * The only constant, so mContext is shared by every caller in the process.
	 */
	Ins;

	private static final String TAG = "Analytics";
	
	// SessionContinueTime, 1h
	private final int SESSION_CONTINUE_TIME = 60 * 60 * 1000;

	/**
	 * Set only by init and read by both sendEvent overloads.
	 */
	private Context mContext = null;

	public void init(Context context) {
		try {
			mContext = context;
			// 设备类型 2
			UMConfigure.init(mContext, AppContext.UMENG_KEY, AppContext.UMENG_CHANNEL, 2, AppContext.UMENG_MESSAGE_SECRET);
			// Passes 60 * 60 * 1000 = 3,600,000 milliseconds.
			MobclickAgent.setSessionContinueMillis(SESSION_CONTINUE_TIME);
			MobclickAgent.setDebugMode(false);
		} catch (Throwable tt) {
		}
	}
	
	public void onResume(Context context) {
		try {
			MobclickAgent.onResume(context);
		} catch (Throwable tt) {
		}
	}
	
	public void onPause(Context context) {
		try {
			MobclickAgent.onPause(context);
		} catch (Throwable tt) {
		}
	}
	
	public void onPageStart(String sPageName) {
		try {
			MobclickAgent.onPageStart(sPageName);
		} catch (Throwable tt) {
		}
	}
	
	public void onPageEnd(String sPageName) {
		try {
			MobclickAgent.onPageEnd(sPageName);
		} catch (Throwable tt) {
		}
	}
	
	public void onKillProcess(Context context) {
		try {
			MobclickAgent.onKillProcess(context);
		} catch (Throwable tt) {
		}
	}

	/**
	 * 事件统计
	 * @param eventID
	 * @param eventParam
	 */
	public void sendEvent(String eventID, String eventParam) {
		try {
			AppLog.v(TAG, "UMeng Event: " + eventID + " - " + eventParam);
			// Before init, the event is logged but dropped without being sent.
			if (mContext != null) {
				MobclickAgent.onEvent(mContext, eventID, eventParam);
			}
		} catch (Throwable tt) {
		}
	}

	/**
	 * 事件统计,仅事件统计，不带其他参数。增加代码可读性
	 * @param eventID
	 */
	public void sendEvent(String eventID) {
		try {
			AppLog.v(TAG, "UMeng Event: " + eventID);
			MobclickAgent.onEvent(mContext, eventID);
		} catch (Throwable tt) {
		}
	}
	
}
