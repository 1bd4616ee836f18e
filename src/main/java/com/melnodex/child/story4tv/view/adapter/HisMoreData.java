/*
 * Wraps either a section title or a history record so that one multi-item list can hold both;
 * getItemType tells the adapter which layout to use. The factories set only the field their type
 * needs and keep the defaults for the rest.
 */
package com.melnodex.child.story4tv.view.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story4tv.db.data.HisData;

public class HisMoreData implements MultiItemEntity {

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_NORMAL = 2;

    /**
     * Defaults let a title item still hold a non-null empty HisData and a tile hold an empty
     * title.
     */
    private int type = TYPE_NORMAL;
    private String title = "";
    private HisData data = new HisData();

    public HisMoreData() {

    }

    /**
     * Unlike the factories, this constructor can store a null title or null data.
     */
    public HisMoreData(int type, String title, HisData data) {
        this.type = type;
        this.title = title;
        this.data = data;
    }


    /**
     * data stays as the empty HisData created by the field initialiser.
     */
    public static HisMoreData newTitleIns(String title) {
        HisMoreData item = new HisMoreData();
        item.type = TYPE_TITLE;
        item.title = title;
        return item;
    }

    /**
     * title stays the empty string.
     */
    public static HisMoreData newNormalIns(HisData data) {
        HisMoreData item = new HisMoreData();
        item.type = TYPE_NORMAL;
        item.data = data;
        return item;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public HisData getData() {
        return data;
    }
}
