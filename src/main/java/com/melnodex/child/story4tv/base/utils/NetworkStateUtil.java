/*
 * Tracks connectivity in static volatile fields and reports changes. A single receiver listens for
 * connectivity broadcasts, and getNetworkInfo refreshes the availability, wifi, type, operator and
 * access point values from the first connected network. onReceive refreshes on a pool thread and
 * posts EventApp.NetworkStateChanged only when the availability or wifi flag differs from the last
 * reported pair, which init seeds. Call init before relying on change events and release to
 * unregister. In wifi-only mode, availability means wifi.
 */
package com.melnodex.child.story4tv.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.base.messagemgr.events.EventApp;
import com.melnodex.core.thread.DuoThreadPool;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateUtil extends BroadcastReceiver {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_2G = 1;
	public static final int TYPE_2_5G = 2;
	public static final int TYPE_2_75G = 3;
	public static final int TYPE_3G = 4;
	public static final int TYPE_3_5G = 5;
	public static final int TYPE_3G_3_5G = 6;
	public static final int TYPE_4G = 7;

	/**
	 * Second-column values of NETWORK_TYPES; each equals its row index in that table.
	 */
	public static final int OPERATOR_UNKNOWN = 0;
	public static final int NETWORK_TYPE_GPRS = 1;
	public static final int NETWORK_TYPE_EDGE = 2;
	public static final int NETWORK_TYPE_UMTS = 3;
	public static final int NETWORK_TYPE_CDMA = 4;
	public static final int NETWORK_TYPE_EVDO_0 = 5;
	public static final int NETWORK_TYPE_EVDO_A = 6;
	public static final int NETWORK_TYPE_1xRTT = 7;
	public static final int NETWORK_TYPE_HSDPA = 8;
	public static final int NETWORK_TYPE_HSUPA = 9;
	public static final int NETWORK_TYPE_HSPA = 10;
	public static final int NETWORK_TYPE_IDEN = 11;
	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_LTE = 13;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_HSPAP = 15;

	/**
	 * Display names by type code; the 2G, 3G and 4G entries carry a space on each side.
	 */
	private static final String[] TYPE_NAME = new String[] { "UNKNOWN", " 2G ",
			"2.5G", "2.75G", " 3G ", "3.5G", "3G-3.5G", " 4G " };

	// indexed by mobile subtype: { type, network type }
	private static final int[][] NETWORK_TYPES = {
			// UNKNOWN
			{ TYPE_UNKNOWN, OPERATOR_UNKNOWN },
			{ TYPE_2_5G, NETWORK_TYPE_GPRS }, { TYPE_2_75G, NETWORK_TYPE_EDGE },
			{ TYPE_3G, NETWORK_TYPE_UMTS }, { TYPE_2G, NETWORK_TYPE_CDMA },
			{ TYPE_3G, NETWORK_TYPE_EVDO_0 },
			{ TYPE_3_5G, NETWORK_TYPE_EVDO_A },
			{ TYPE_2G, NETWORK_TYPE_1xRTT },
			{ TYPE_3_5G, NETWORK_TYPE_HSDPA }, { TYPE_3_5G, NETWORK_TYPE_HSUPA },
			{ TYPE_3G, NETWORK_TYPE_HSPA },
			{ TYPE_2G, NETWORK_TYPE_IDEN },
			{ TYPE_3G_3_5G, NETWORK_TYPE_EVDO_B }, { TYPE_4G, NETWORK_TYPE_LTE },
			{ TYPE_3G, NETWORK_TYPE_EHRPD }, { TYPE_3G, NETWORK_TYPE_HSPAP } };

	private static volatile boolean isNetworkAvaliable;
	private static volatile boolean isWifiAvaliable;

	/**
	 * networkTypeID changes only on a connected mobile network, and networkOperatorID only when
	 * that subtype is in the table; otherwise both keep their earlier values.
	 */
	private static volatile int networkTypeID;
	private static volatile int networkOperatorID;

	/**
	 * Flags last reported to subscribers, guarded by the class lock.
	 */
	private static boolean reportedAvaliable;
	private static boolean reportedWifi;

	private static NetworkStateUtil instance = new NetworkStateUtil();

	/**
	 * These keep their defaults until a refresh finds a connected network, and a refresh with
	 * nothing connected leaves them unchanged.
	 */
	private static volatile String networkTypeName = "UNKNOWN";
	private static volatile String accessPointName = "None";

	private static String TAG = "NetworkStateUtil";

	public static void setIsWifiOnly(boolean isWifiOnly) {
		_isWIFIOnly = isWifiOnly;
	}

	public static boolean getIsWifiOnly() {
		return _isWIFIOnly;
	}

	/**
	 * When true, availability queries answer with the wifi flag alone; the default is false.
	 */
	private static Boolean _isWIFIOnly = false;

	/**
	 * Set only after registerReceiver succeeds, so release skips unregistering a receiver that was
	 * never registered.
	 */
	private static boolean attached = false;

	public static void init() {
		IntentFilter f = new IntentFilter();
		f.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		try {

			// A registration failure is swallowed and leaves attached false, but the state below
			// is still read.
			App.getContext().getApplicationContext()
					.registerReceiver(instance, f);
			attached = true;
		} catch (Exception e) {

		}

		getNetworkInfo(App.getContext().getApplicationContext());
		// Seeding the reported pair with the current state means a later broadcast with the same
		// state posts no event.
		synchronized (NetworkStateUtil.class) {
			reportedAvaliable = isNetworkAvaliable;
			reportedWifi = isWifiAvaliable;
		}
	}

	public static void release() {
		if (attached) {
			try {
				App.getContext().getApplicationContext()
						.unregisterReceiver(instance);
			} catch (Exception ex) {

			}
			attached = false;
		}
	}

	/**
	 * 是否联网 联网是指 MOBILE或者WIFI的状态 并不代表有数据连接
	 */
	public static boolean isRealAvalible() {
		
		// In wifi-only mode the cached wifi flag is returned without a refresh; otherwise the
		// state is re-read from ConnectivityManager on the calling thread before answering.
		if(_isWIFIOnly) {
			return isWifiAvaliable;
		}
		else {
			getNetworkInfo(App.getContext().getApplicationContext());	
			return isNetworkAvaliable;
		}

	}
	
	public static boolean isAvaliable() {
		if(_isWIFIOnly) {
			return isWifiAvaliable;
		}
		else {
			return isNetworkAvaliable;
		}
	}

	
	/**
	 * Same answer as isAvaliable().
	 */
	public static boolean isNetworkAvaliable() {
		return isAvaliable();
	}

	/**
	 * Ignores wifi-only mode and returns the cached any-network flag.
	 */
	public static boolean isConnected() {
		return isNetworkAvaliable;
	}
	
	public static boolean isWifi() {
		return isAvaliable() && isWifiAvaliable;
	}

	/**
	 * Always false in wifi-only mode, since availability then already means wifi.
	 */
	public static boolean isMobile() {
		return isAvaliable() && (!isWifi());
	}

	/**
	 * True only for TYPE_3G or TYPE_4G; the 3.5G and 3G-3.5G codes count as neither.
	 */
	public static boolean is3GOr4G() {
		boolean is3g = getNetWorkType() == TYPE_3G
				|| getNetWorkType() == TYPE_4G;
		return isAvaliable() && is3g;
	}

	public static boolean is3G() {
		return isAvaliable() && getNetWorkType() == TYPE_3G;
	}

	public static boolean is4G() {
		return isAvaliable() && getNetWorkType() == TYPE_4G;
	}

	public static boolean isWifiOr3GOr4G() {
		return isWifi() || is3GOr4G();
	}

	public static int getNetWorkType() {
		return networkTypeID;
	}

	public static String getNetworkTypeName() {
		return networkTypeName;
	}

	// 获取运营商
	public static int getOperatorType() {
		// Returns the second column of NETWORK_TYPES, so subtype 13 gives 13 (NETWORK_TYPE_LTE).
		return networkOperatorID;
	}

	// 获取APN
	public static String getAccessPoint() {
		return accessPointName;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// The refresh runs on a pool thread, not on the thread that delivered the broadcast.
		DuoThreadPool.runThread(DuoThreadPool.JobType.NORMAL, new Runnable() {
			@Override
			public void run() {
				// Compares the refreshed flags with the last reported ones, so the event is posted
				// only when either flag actually changes.
				boolean changed;
				boolean nowAvaliable;
				boolean nowWifi;
				// The class lock keeps the refresh and the compare-and-update of the reported pair
				// together, so two overlapping broadcasts cannot both post for one change.
				synchronized (NetworkStateUtil.class) {
					getNetworkInfo(context);
					nowAvaliable = isNetworkAvaliable;
					nowWifi = isWifiAvaliable;
					changed = nowAvaliable != reportedAvaliable
							|| nowWifi != reportedWifi;
					reportedAvaliable = nowAvaliable;
					reportedWifi = nowWifi;
				}
				// Posted outside the lock, so subscribers run without holding it.
				if (changed) {
					EventBus.getDefault().post(new EventApp.NetworkStateChanged(nowAvaliable,nowWifi));
				}
			}
		});
	}

	public static void getNetworkInfo(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager the method returns and every cached value stays as it was.
		if (cm == null)
			return;

		NetworkInfo[] infos = null;
		// If the query throws, the error is logged and infos stays null, so both flags become
		// false.
		try {
			infos = cm.getAllNetworkInfo();
		} catch (Exception e) {
			AppLog.e(TAG, e);
		}

		boolean detectedAvaliable = false;
		boolean detectedWifi = false;
		if (infos != null) {
			// Only the first connected entry is used; the break stops the scan there.
			for (int i = 0; i < infos.length; ++i) {
				if (infos[i].isConnected()) {
					detectedAvaliable = true;
					accessPointName = infos[i].getTypeName();
					// Wifi sets the name to WIFI but leaves the type and operator codes alone.
					if (infos[i].getType() == ConnectivityManager.TYPE_WIFI) {
						detectedWifi = true;
						networkTypeName = "WIFI";
					} else if (infos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
						int subtype = infos[i].getSubtype();
						// Subtypes 0 to 15 map by table row. For example, subtype 13 gives type 7
						// (TYPE_4G), operator 13 and the name " 4G ", and its extra info replaces
						// the type name as the access point. Any higher subtype becomes
						// TYPE_UNKNOWN.
						if (subtype < NETWORK_TYPES.length) {
							accessPointName = infos[i].getExtraInfo();
							networkTypeID = NETWORK_TYPES[subtype][0];
							networkOperatorID = NETWORK_TYPES[subtype][1];
							networkTypeName = TYPE_NAME[networkTypeID];
						} else {
							networkTypeID = TYPE_UNKNOWN;
							networkTypeName = "UNKNOWN";
						}
					} else {
						networkTypeName = "UNKNOWN";
					}
					break;
				}
			}
		}
		isNetworkAvaliable = detectedAvaliable;
		isWifiAvaliable = detectedWifi;
	}


}
