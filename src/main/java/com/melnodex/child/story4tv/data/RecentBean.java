/*
 * CommonBean with index and position fields, plus an mRid that hides the inherited one.
 */
package com.melnodex.child.story4tv.data;

public class RecentBean extends CommonBean {
	public int mRid;
	public int mIndex;
	public int mPosition;
}
