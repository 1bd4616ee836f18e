/*
 * Decides whether a CommonBean passes the paid-content filter, and joins a CDN host with a
 * relative path into a full URL; both methods are static and keep no state.
 */
package com.melnodex.child.story4tv.data;

import android.text.TextUtils;

import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.view.utils.CheckUtils;

public class BeanUtils {

	public static final int REQUEST_MAX = 500;

	/**
	 * 过滤收费资源
	 * 
	 * @return true 符合保留条件 ； 否则不符合保留条件
	 */
	public static boolean filterIsOk(CommonBean d) {
		if (d == null) {
			return false;
		}
		// In hide-pay mode a non-VIP user keeps only vip 0. Otherwise an item counts as paid when
		// vip is 2 and either vipfree is not 1 or buytype is 2. For example, vip 2, vipfree 1,
		// buytype 1 is not paid and is kept.
		if (CheckUtils.isHidePay()) {
			if (!UserMgr.getIns().isVip()) {
				return d.vip == 0 ? true : false;
			} else {
				boolean payFilter = d.vip == 2 && (d.vipfree != 1 || d.buytype == 2);

				return !payFilter;
			}
		}
		//是否显示收费资源
		return App.IS_SHOW_PAY || !(d.vip == 2 && (d.vipfree != 1 || d.buytype == 2));
	}

	/**
	 * Returns url unchanged when either input is empty or url starts with http. Otherwise one
	 * slash is trimmed from each side and exactly one is put back, so "h/" plus "/a" gives "h/a".
	 */
	public static String getTrulyUrl(String cdnhost, String url) {
		if (TextUtils.isEmpty(cdnhost) || TextUtils.isEmpty(url)) {
			return url;
		}
		if (url.startsWith("http")) {
			return url;
		}
		String urlFull;
		if (cdnhost.endsWith("/")) {
			urlFull = cdnhost.substring(0, cdnhost.length() - 1);
		} else {
			urlFull = cdnhost;
		}
		urlFull += "/";
		String realUrl;
		if (url.startsWith("/")) {
			realUrl = url.substring(1);
		} else {
			realUrl = url;
		}
		return urlFull + realUrl;
	}
}
