/*
 * Package-private enum pairing the CACHE and DOWNLOAD kinds with byte codes 1 and 2.
 */
package com.melnodex.child.story4tv.download;

enum DownloadType {
	CACHE((byte) 1), DOWNLOAD((byte) 2);
	private final byte _value;

	private DownloadType(byte value) {
		this._value = value;
	}

	public byte getValue() {
		return this._value;
	}

}
