/*
 * Holds a list of CommonBean items together with a parent bean, a title and a flag for whether
 * more items can be fetched. The title is stored in the parent's mName whenever a parent exists.
 * appendList merges a further page into this list and takes the hasMore flag from that page.
 */
package com.melnodex.child.story4tv.data;

import java.util.ArrayList;
import java.util.List;

public class CommonBeanList extends ArrayList<CommonBean> {
	private static final long serialVersionUID = 1L;
	public int IconRid; // 图片资源

    private CommonBean mParentBean = new CommonBean();
    private String _title;

    private boolean _hasMore = false;

    public static CommonBeanList fmBean(CommonBean parent) {
        CommonBeanList list = new CommonBeanList();
        list.mParentBean = parent;
        return list;
    }

    public CommonBean getParentBean() {
        return mParentBean;
    }

    public void setHasMore(boolean hasmore) {
        _hasMore = hasmore;
    }

    public boolean HasMore() {
        return _hasMore;
    }

    public void setTitle(String str) {
        if (mParentBean != null) {
            mParentBean.mName = str;
        }
        _title = str;
    }

    public String getTitle() {
        // The title is read from the parent when one is set, so _title is used only when fmBean
        // was given a null parent.
        return mParentBean != null ? mParentBean.mName : _title;
    }

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

    public void appendList(CommonBeanList list) {
        // A null list leaves both the items and the hasMore flag unchanged.
        if (list != null) {
            this.addAll(list);
            this._hasMore = list._hasMore;
        }
    }

    public void appendList(List<CommonBean> list, boolean hasMore) {
        if (list != null) {
            this.addAll(list);
            this._hasMore = hasMore;
        }
    }
}
