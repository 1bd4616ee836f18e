/*
 * ArrayList that also tracks paging state: the current page, whether more pages exist, and a
 * title. appendList adds a fetched page and takes its more-pages flag, and reset returns the list
 * and all three values to their initial empty state.
 */
package com.melnodex.child.story4tv.data;

import com.melnodex.core.delegate.IPredicate;

import java.util.ArrayList;

public class DuoList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;
	private boolean _hasMore = false;
	private int _curPage = 0;
	private String _title;

	public DuoList() {
	}

	public void setCurPage(int CurPage) {
		_curPage = CurPage;
	}

	public int getCurPage() {
		return _curPage;
	}

	public void setHasMore(boolean hasMore) {
		_hasMore = hasMore;
	}

	public boolean HasMore() {
		return _hasMore;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}
	
	public boolean isEmpty(){
		return size() == 0;
	}

	/**
	 * 删除列表中满足谓语条件的元素
	 * 
	 * @param predicater
	 */
	public void delete(IPredicate<T> predicater) {
		if (size() == 0)
			return;
		// The index advances only when nothing was removed, because remove shifts later items
		// down. A null predicate removes nothing.
		for (int i = 0; i < size();) {
			T obj = get(i);
			if (predicater != null && predicater.isOk(obj)) {
				remove(i);
			} else {
				i++;
			}
		}
	}

	public void appendList(DuoList<T> list) {
		if (list != null) {
			addAll(list);
			_hasMore = list._hasMore;
		}
	}
	
	public void appendList(DuoList<T> list, boolean hasmore) {
		if (list != null) {
			addAll(list);
			_hasMore = hasmore;
		}
	}

	public void reset() {
		this.clear();
		setHasMore(false);
		setCurPage(0);
		setTitle(null);
	}

}
