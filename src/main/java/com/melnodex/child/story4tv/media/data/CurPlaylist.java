/*
 * Holds the current play queue: the items sit in the list itself, under one parent item, with a
 * cursor index and a play mode. The cursor is forced back into range whenever it is read or set.
 * It snaps to 0, or to -1 when the list is empty. getNext and getPrev move the cursor and return
 * the item at its new position. delete keeps the cursor near its old position.
 */
package com.melnodex.child.story4tv.media.data;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;

public class CurPlaylist extends DuoList<CommonBean> {
	private static final long serialVersionUID = 1L;

	public CommonBean mParentBook;

	/**
	 * Cursor into the list, where -1 means no current item; it can fall out of range after the
	 * list changes, so readers recheck it with isValide.
	 */
	private int mIndex = -1;
	private boolean mIsLocal;

	private PlayMode mPlayMode = PlayMode.ORDER;

	public CurPlaylist(CommonBean book) {
		super();
		mParentBook = book;
	}

	/**
	 * Clears, then copies songs and clamps the index: size 5 with index 7 gives 0, and an empty
	 * list gives -1; the source's hasMore flag is copied too.
	 */
	public CurPlaylist(CommonBean book, DuoList<? extends CommonBean> songs,
			int index) {
		super();
		clear();
		mParentBook = book;
		addAll(songs);
		setCurIndex(index);
		setHasMore(songs.HasMore());
	}

	public void setPlayMode(PlayMode playMode) {
		mPlayMode = playMode;
	}

	public PlayMode getPlayMode(PlayMode mode) {
		return mPlayMode;
	}

	public String getCurTitle() {
		CommonBean curBean = getCurBean();
		return curBean == null ? "" : curBean.mName;
	}

	public void setLocal(boolean local) {
		mIsLocal = local;
	}

	public boolean isLocalList() {
		return mIsLocal;
	}

	// / 以下为NPL的操作
	public int getCollectionId() {
		// 0 when there is no parent.
		return mParentBook == null ? 0 : mParentBook.mRid;
	}

	/**
	 * A read with a side effect: an out-of-range cursor is stored back as 0, or as -1 when the
	 * list is empty.
	 */
	public int getCurIndex() {
		if (isValide(mIndex)) {
			return mIndex;
		}
		if (size() == 0) {
			mIndex = -1;
			return mIndex;
		}
		mIndex = 0;
		return mIndex;
	}

	public void setCurIndex(int pos) {
		if (isValide(pos)) {
			mIndex = pos;
		} else if (size() == 0) {
			mIndex = -1;
		} else {
			mIndex = 0;
		}
	}

	private boolean isValide(int index) {
		if (index < 0 || index >= size()) {
			return false;
		}
		return true;
	}

	public int getPlayingRid() {
		CommonBean b = getCurBean();
		if (b == null) {
			return -1;
		} else {
			return b.mRid;
		}
	}

	/**
	 * 当前播放list是否可用
	 */
	public boolean isDataAvaliable() {
		return isValide(mIndex);
	}

	public CommonBean getCurBean() {
		if (isValide(mIndex)) {
			return get(mIndex);
		} else {
			return null;
		}
	}

	/**
	 * Matches by parent rid and by element rids in order; a null parent matches only a null
	 * parent, and a null element at any position makes the lists unequal.
	 */
	public boolean equal(CurPlaylist npl) {
		if (npl == null) {
			return false;
		}

		if ((npl.mParentBook != null && mParentBook != null)) {
			if (npl.mParentBook.mRid != mParentBook.mRid) {
				return false;
			}
		} else if (npl.mParentBook != null || mParentBook != null) {
			return false;
		}

		if (size() != npl.size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			if (get(i) == null || npl.get(i) == null
					|| get(i).mRid != npl.get(i).mRid) {
				return false;
			}
		}
		return true;
	}

	public CommonBean getNext() {
		if (size() == 0) {
			return null;
		}
		// ORDER and CIRCLE both step forward and wrap, so size 3 at index 2 gives 0; SINGLE keeps
		// the index, only snapping an invalid one.
		switch (mPlayMode) {
		case ORDER:
			mIndex =( ++mIndex ) % size();
			break;
		case CIRCLE:
			mIndex = ++mIndex % size();
			break;
		case SINGLE:
			getCurIndex();
			break;
		default:
			break;
		}

		return get(mIndex);
	}

	public CommonBean getPrev() {
		// Returns null at the first item instead of wrapping; otherwise it steps back one, so size
		// 4 at index 2 gives (2+4-1)%4 = 1.
		if (mIndex == 0 || size() == 0) {
			return null;
		}

		int size = this.size();
		mIndex = (mIndex + size - 1) % size;
		return get(mIndex);
	}

	@Override
	public boolean isEmpty() {
		return size() == 0 ? true : false;
	}

	public boolean isFirst() {
		return mIndex == 0 ? true : false;
	}

	public boolean isLast() {
		// An empty list counts as last.
		return size() == 0 || mIndex == size() - 1 ? true : false;
	}

	/**
	 * 删除播放列表中的对应rid的数据
	 * 
	 * @param rid
	 */
	public void delete(int rid) {
		if (size() == 0) {
			return;
		}
		int i = 0;
		// i is the position of bean; only the first matching rid is removed, and removing at or
		// before the cursor moves it back one, never below 0, so cursor 3 with a delete at 1 gives
		// 2.
		for (CommonBean bean : this) {
			if (bean.mRid == rid) {
				remove(bean);
				if (i <= mIndex) {// 如果删除的位置不在当前位置之后,则当前位置前移
					mIndex = Math.max(0, --mIndex);
				}
				break;
			}
			i++;
		}
	}

}
