/*
 * Pairs a CommonBean with an item type code, which VideoListAdapter2 reads through getItemType to
 * pick a layout and a binder. The static factories fix the type for each kind of row. setType and
 * setBean change a row in place, and the change shows when the row is next bound.
 */
package com.melnodex.child.story4tv.view.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story4tv.data.CommonBean;

public class VideoListData implements MultiItemEntity {


    /**
     * These codes must match the addItemType calls in VideoListAdapter2.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_HEADER2 = 3;
    public static final int TYPE_LIST_NAV = 4;

    /**
     * The only constructor overwrites both field defaults.
     */
    private int type = TYPE_NORMAL;

    private CommonBean bean = new CommonBean();

    public VideoListData(int type, CommonBean bean) {
        this.type = type;
        this.bean = bean;
    }

    public static VideoListData newHeaderIns(CommonBean b) {
        return new VideoListData(TYPE_HEADER, b);
    }

    public static VideoListData newHeader2Ins(CommonBean b) {
        return new VideoListData(TYPE_HEADER2, b);
    }

    public static VideoListData newListNavIns(CommonBean b) {
        return new VideoListData(TYPE_LIST_NAV, b);
    }

    public static VideoListData newIns(CommonBean b) {
        return new VideoListData(TYPE_NORMAL, b);
    }

    @Override
    public int getItemType() {
        return this.type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CommonBean getBean() {
        return bean;
    }

    public void setBean(CommonBean bean) {
        this.bean = bean;
    }
}
