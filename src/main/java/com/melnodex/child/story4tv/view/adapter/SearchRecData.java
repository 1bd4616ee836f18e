/*
 * Wraps a CommonBean as a normal recommendation cell, or marks a header row with a flag that shows
 * or hides its title, for a two-type recommendation list. A header row keeps a fresh empty
 * CommonBean rather than null, and a normal row always has showTitle true. The setters can change
 * the type and the bean after creation.
 */
package com.melnodex.child.story4tv.view.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story4tv.data.CommonBean;

public class SearchRecData implements MultiItemEntity {

    /**
     * Header is 2 and normal is 1; the adapter registers a layout for each.
     */
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_NORMAL = 1;

    private int type = TYPE_NORMAL;
    /**
     * Default bean, so getBean on a header row never returns null.
     */
    private CommonBean bean = new CommonBean();

    private boolean showTitle = true;


    public SearchRecData(int type, CommonBean bean) {
        this.type = type;
        this.bean = bean;
    }

    public SearchRecData(int type, boolean bShow) {
        this.type = type;
        this.showTitle = bShow;
    }

    public static SearchRecData newHeaderIns(boolean bShow) {
        return new SearchRecData(TYPE_HEADER, bShow);
    }

    public static SearchRecData newIns(CommonBean bean) {
        return new SearchRecData(TYPE_NORMAL, bean);
    }

    public boolean isTypeNormal() {
        return type == TYPE_NORMAL;
    }

    @Override
    public int getItemType() {
        return type;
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

    public boolean isShowTitle() {
      return  showTitle;
    }
}
