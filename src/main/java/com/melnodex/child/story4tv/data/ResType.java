/*
 * Resource kinds with numeric codes 0 to 5, parsed from an int type field.
 */
package com.melnodex.child.story4tv.data;

public enum ResType {
	Unknown(0),
	Video(1), // 视频
	Audio(2), // 音频
	Text(3), // 文本
	Col(4), // 单个专辑或播放列表
	Collist(5); // 多个专辑或播放列表

	private int mCode = 0;

	private ResType(int code) {
		this.mCode = code;
	}

	/**
	 * Video, Audio and Text count as leaves. Col, Collist and Unknown do not.
	 */
	public static boolean isLeafRes(ResType type) {// 是否为叶子资源
		return type == ResType.Video || type == ResType.Audio || type == ResType.Text;
	}

	public int code() {
		return mCode;
	}

	/**
	 * 解析资源类型字段 Type
	 */
	public static ResType parse(int code) {
		// Any code outside 1 to 5, including 0, gives Unknown. parse matches literal values, so it
		// must change along with the constructor codes.
		ResType type = ResType.Unknown;
		switch (code) {
		case 1:
			type = ResType.Video;
			break;
		case 2:
			type = ResType.Audio;
			break;
		case 3:
			type = ResType.Text;
			break;
		case 4:
			type = ResType.Col;
			break;
		case 5:
			type = ResType.Collist;
			break;

		default:
			break;
		}
		return type;
	}

}
