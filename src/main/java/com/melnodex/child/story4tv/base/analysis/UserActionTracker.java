/*
 * Builds play-tracking GET URLs and sends them on a pooled background thread, so callers never
 * wait on the network. logPlay and logPlayProgress check their input and pass it to one shared
 * builder. A positive playdur selects type=playdur with the duration fields, and any other value
 * selects type=playlog. Fields shared by every log, such as version, device id and app id, are
 * appended last by addCommonParam, and the response bytes are discarded.
 */
package com.melnodex.child.story4tv.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.base.http.HttpUtils;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.core.thread.DuoThreadPool;

public class UserActionTracker{

	/**
	 * Upper bound of 1*60*60 = 3600 for both playdur and dur. A progress event with either value
	 * above it, or below zero, is dropped without being sent.
	 */
	private static final int MAX_LOG_DUR = 1 * 60 * 60;
	private static final String TAG = "Net_Request";
	/**
	 *  播放打点type=playlog
	 */
	public static void logPlay(final int rid, final int pid, final int rootId, final int method, final String fr,
							  final SourceType type, int vq, int vc, int cid,int epid) {
		AppLog.e("play_tracker", "send play log::" + rid);
		doCommonLogPlay(rid, pid, rootId, method, fr, type, vq, vc, cid,0,0,epid);
	}
	/**
	 *  播放打点type=playdur
	 */
	public static void logPlayProgress(final int rid, final int pid, final int rootId, final int method, final String fr,
							  final SourceType type, int vq, int vc, int cid, int playdur, int dur,int epid) {
		AppLog.e("play_tracker", "send playdur log::" + rid);
		// Example: playdur 120 with dur 4000 fails the dur check, so nothing is queued. playdur 0
		// passes here, but it is then sent as a playlog event.
		if (playdur <= MAX_LOG_DUR && dur <= MAX_LOG_DUR && playdur >= 0 && dur >= 0) {
			doCommonLogPlay(rid, pid, rootId, method, fr, type, vq, vc, cid,playdur,dur,epid);
		}
	}

	/**
	 * All parameters are final so the anonymous Runnable can capture them. The URL is built and
	 * sent on the pool thread, not on the caller's thread.
	 */
	private static void doCommonLogPlay(final int rid, final int pid, final int rootId, final int method, final String fr,
										final SourceType type, final int vq, final int vc, final int cid, final int playdur, final int dur, final int epid) {
		DuoThreadPool.runThread(DuoThreadPool.JobType.NORMAL, new Runnable() {
			@Override
			public void run() {
				StringBuilder logStr = new StringBuilder();
				logStr.append(UrlManager.BASE_LOG_HOST);
				logStr.append("/baby/v1/bb.php?");

				//type
				logStr.append("type=");
				// Only playdur decides the event type. vdur is sent only together with playdur.
				if(playdur > 0) {
					logStr.append("playdur");
					logStr.append("&playdur=");
					logStr.append(playdur);
					logStr.append("&vdur=");
					logStr.append(dur);
				}else {
					logStr.append("playlog");
				}

				logStr.append("&rid=");
				logStr.append(rid);
				logStr.append("&pid=");
				logStr.append(pid);

				// epid, vq, vc and cid are appended only when positive, so a value of zero or less
				// leaves the parameter out of the URL.
				if(epid > 0){
				//epid
				logStr.append("&epid=");
				logStr.append(epid);
				}

				logStr.append("&rootid=");
				logStr.append(rootId);

				logStr.append("&method=");
				logStr.append(method);
				logStr.append("&from=");
				logStr.append(fr);

				logStr.append("&srctype=");
				// A null source type is reported as "melnodex".
				logStr.append(type == null ? "melnodex" : type.getCode());

				logStr.append("&channel=");
				logStr.append(AppContext.UMENG_CHANNEL);

				logStr.append("&newuser=");
				logStr.append(0);

				logStr.append("&fresh=");
				logStr.append(false);

				if (vq > 0) {
					logStr.append("&vq=" + vq);
				}
				if (vc > 0) {
					logStr.append("&vc=" + vc);
				}
				// uid is added only when UserMgr reports a current user.
				DuoUser user = UserMgr.getIns().getCurUser();
				if (user != null) {
					logStr.append("&uid=" + user.getUid());
				}

				if (cid > 0) {
					logStr.append("&cid=" + cid);
				}
				addCommonParam(logStr);
				AppLog.e("play_tracker",logStr.toString());
				// This is a blocking call on the worker thread. syncGetBytes returns null on
				// failure instead of throwing, and its result is not used.
				HttpUtils.syncGetBytes(logStr.toString());
			}
		});
	}


	/**
	 * Appends the fields every play log carries. grade is always sent as the literal -1_-1.
	 */
	private static void addCommonParam(StringBuilder str) {
		str.append("&ver=");
		str.append(AppContext.VERSION_CODE);

		str.append("&grade=");
		str.append(-1);
		str.append("_");
		str.append(-1);

		str.append("&did=");
		str.append(AppContext.ANDROID_ID);

		str.append("&appid=");
		str.append(24);

		str.append("&protect=");
		str.append(1);
	}
}
