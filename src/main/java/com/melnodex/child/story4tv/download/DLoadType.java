/*
 * Maps an int bit mask to one of three constants: Cache is bit 1, Download is bit 2, and CAndD is
 * both bits (3). getIns takes either a raw int or a set of DownloadType flags OR-ed together,
 * while contains and getFlags test each DownloadType bit against the stored mask.
 */
package com.melnodex.child.story4tv.download;

import java.util.EnumSet;
import java.util.Set;

public enum DLoadType {
	Cache(1), Download(1 << 1), CAndD(3);

	private int _value;

	public static DLoadType getIns(int value) {
		if (value == Cache.getValue()) {
			return Cache;
		} else if (value == Download.getValue()) {
			return Download;
		} else if (value == CAndD.getValue()) {
			return CAndD;
		} else {
			// Any other value falls back to Download, including 0 from an empty flag set.
			return Download;
		}
	}

	public static DLoadType getIns(Set<DownloadType> mFlag) {
		int value = 0;
		for (DownloadType t : mFlag) {
			value |= t.getValue();
		}
		return getIns(value);
	}

	public long getValue() {
		return _value;
	}

	public boolean contains(DownloadType type) {
		byte v = type.getValue();
		return ((_value & v) == v);
	}

	public EnumSet<DownloadType> getFlags() {
		EnumSet<DownloadType> set = EnumSet.noneOf(DownloadType.class);
		for (DownloadType t : DownloadType.values()) {
			byte v = t.getValue();
			if ((_value & v) == v) {
				set.add(t);
			}
		}
		return set;
	}

	private DLoadType(int value) {
		_value = value;
	}
}
