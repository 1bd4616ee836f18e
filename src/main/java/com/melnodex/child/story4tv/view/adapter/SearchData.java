/*
 * Wraps an optional CommonBean with one of seven view types, so a multi-type list adapter can mix
 * section titles, collection, video, random, "more" and empty rows in one list. The factory
 * methods decide which types carry a bean. Title, more and empty rows carry none, so getData
 * returns null for them.
 */
package com.melnodex.child.story4tv.view.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story4tv.data.CommonBean;

public class SearchData implements MultiItemEntity {

    public static final int TYPE_TITLE_COLL = 1;
    public static final int TYPE_TITLE_VIDEO = 2;
    public static final int TYPE_COLL = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_MORE = 5;
    public static final int TYPE_EMPTY = 6;
    public static final int TYPE_RAND = 7;

    /**
     * The no-argument constructor leaves a collection title row with no bean.
     */
    private int type = TYPE_TITLE_COLL;
    private CommonBean data = null;

    public SearchData() {}

    public SearchData(int type, CommonBean data) {
        this.type = type;
        this.data = data;
    }

    public static SearchData newTitleCollIns() {
        return new SearchData(TYPE_TITLE_COLL, null);
    }

    public static SearchData newTitleVideoIns() {
        return new SearchData(TYPE_TITLE_VIDEO, null);
    }

    public static SearchData newMoreIns() {
        return new SearchData(TYPE_MORE, null);
    }

    public static SearchData newCollIns(CommonBean data) {
        return new SearchData(TYPE_COLL, data);
    }

    public static SearchData newRandIns(CommonBean data) {
        return new SearchData(TYPE_RAND, data);
    }

    public static SearchData newVideoIns(CommonBean data) {
        return new SearchData(TYPE_VIDEO, data);
    }

    public static SearchData newEmptyIns() {
        return new SearchData(TYPE_EMPTY, null);
    }

    /**
     * The adapter reads this to choose the layout and the binder; it returns the same value as
     * getType.
     */
    @Override
    public int getItemType() {
        return type;
    }

    public int getType() {
        return type;
    }

    public CommonBean getData() {
        return data;
    }
}
