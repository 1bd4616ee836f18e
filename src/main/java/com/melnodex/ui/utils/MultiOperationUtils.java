/*
 * Throttles repeated actions keyed by a string's hash code: CanExcute returns false when the same
 * key last passed less than the threshold in milliseconds ago (500 by default), otherwise records
 * the current time and returns true.
 */
package com.melnodex.ui.utils;

import java.util.Dictionary;
import java.util.Hashtable;

public class MultiOperationUtils {

	private static long Threshold = 500;

	private static Dictionary<Integer, Long> _opDic = new Hashtable<Integer, Long>();

	public static Boolean CanExcute(String out) {
		return MultiOperationUtils.CanExcute(out, Threshold);

	}

	public static Boolean CanExcute(String out, long Threadhold) {

		int handle = out.hashCode();
		long val = System.currentTimeMillis();
		if (_opDic.get(handle) != null) {
			if (val - _opDic.get(handle) < Threadhold) {
				return false;
			}
			_opDic.put(handle, val);
		} else {
			_opDic.put(handle, val);
		}
		return true;
	}
}
