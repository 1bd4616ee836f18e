/*
 * Stores a response's sig string in app preferences under the request's cache key, and reads or
 * removes it for DuoHttpRequest.
 */
package com.melnodex.child.story4tv.network;

import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.core.utils.StringUtil;

/**
 * sig的存取
 */
public class SignService {

	public static String getSig(String key) {
		return AppSPUtils.loadPrefString(key);
	}

	/**
	 * An empty key or sig is ignored, so this method never replaces a stored sig with an empty
	 * one.
	 */
	public static void updateSig(String key, String sig) {
		if (StringUtil.isNullOrEmpty(key) || StringUtil.isNullOrEmpty(sig))
			return;
		AppSPUtils.savePrefString(key, sig);
	}

	public static void deleteSig(String key) {
		if (StringUtil.isNullOrEmpty(key))
			return;
		AppSPUtils.deletePref(key);
	}
}
