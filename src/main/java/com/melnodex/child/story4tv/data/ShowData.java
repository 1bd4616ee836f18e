/*
 * Wraps a CommonBean with an optional display name, an optional parent bean, a history type and a
 * set of plain mutable flags and counters. getShowName decides the label to show, and the two
 * static converters move between lists of beans and lists of wrappers. Most state is per instance,
 * but downingName is static, so every instance reads and writes the one shared value.
 */
package com.melnodex.child.story4tv.data;

import android.text.TextUtils;

import java.util.List;

public class ShowData {
    private CommonBean bean;
    private CommonBean pBean;//有些数据是专辑里面歌曲，专辑数据放在了单曲数据的PBean里面
    public String mShowName; //别名，设置后优先于实体对象里面的名称
    public boolean mChoosed;
    public int mDownCollType;
    private boolean isDownVideo;
    public int mDowningNums;
    /**
     * Static and initially null; only setDowningName changes it, and the change is seen through
     * every ShowData at once.
     */
    private static String downingName;
    public int mHisType;

    /**
     * mProg is also public, so these accessors and direct field access read and write the same
     * value.
     */
    public int getProg() {
        return mProg;
    }

    public void setProg(int prog) {
        this.mProg = prog;
    }

    public int mProg;
    public int mChildId;
    private boolean isPicListType;
    private int picNums;
    private boolean update;

    /**
     * Leaves bean null, so getRid returns 0 and getShowName falls back to mShowName or "".
     */
    public ShowData() {
    }

    public ShowData(CommonBean bean) {
        this.bean = bean;
    }

    public ShowData(CommonBean bean, String showName) {
        this.bean = bean;
        this.mShowName = showName;
    }

    public ShowData(CommonBean bean, String showName, int hisType) {
        this.bean = bean;
        this.mShowName = showName;
        this.mHisType = hisType;
    }

    public ShowData(CommonBean bean, CommonBean pBean, String showName, int hisType) {
        this.bean = bean;
        this.pBean = pBean;
        this.mShowName = showName;
        this.mHisType = hisType;
    }

    public CommonBean getBean() {
        return bean;
    }

    public int getRid() {
        // Gives the bean id, or 0 when there is no bean.
        return bean != null ? bean.mRid : 0;
    }

    public CommonBean getpBean() {
        return pBean;
    }

    /**
     * The alias wins when non-empty, else the bean's name, else "". TextUtils.isEmpty treats null
     * and "" alike: with mShowName "" and a bean named "A" the result is "A".
     */
    public String getShowName() {
        if (!TextUtils.isEmpty(mShowName)) {
            return mShowName;
        }
        return this.getBean() == null ? "" : this.getBean().mName;
    }

    public void setShowName(String showName) {
        this.mShowName = showName;
    }

    /**
     * A null or empty input gives an empty DuoList, never null. Each bean is wrapped with no
     * alias, no parent and default flags.
     */
    public static DuoList<ShowData> convertToDownL(List<CommonBean> beanL) {
        DuoList<ShowData> list = new DuoList<>();
        if (beanL != null && beanL.size() > 0) {
            for (CommonBean bean : beanL) {
                list.add(new ShowData(bean));
            }
        }
        return list;
    }

    /**
     * Keeps one entry per wrapper, so a wrapper built without a bean adds a null entry and the
     * output size always equals the input size.
     */
    public static DuoList<CommonBean> convertToCommonL(List<ShowData> dataL) {
        DuoList<CommonBean> list = new DuoList<>();
        if (dataL != null && dataL.size() > 0) {
            for (ShowData data : dataL) {
                list.add(data.getBean());
            }
        }
        return list;
    }

    public int getChildNum() {
        return 0;
    }

    public boolean mIsMore;

    public boolean isMore() {
        return mIsMore;
    }

    public void setIsMore(boolean isMore) {
        this.mIsMore = isMore;
    }

    public int getDownCollType() {
        return mDownCollType;
    }

    public void setDownCollType(int type) {
        mDownCollType = type;
    }

    public int getDowningNums() {
        return mDowningNums;
    }

    public void setDowningNums(int nums) {
        mDowningNums = nums;
    }

    public static String getDowningName() {
        return downingName;
    }

    public static void setDowningName(String name) {
        downingName = name;
    }

    public int getChildId() {
        return mChildId;
    }

    public void setChildId(int childId) {
        this.mChildId = childId;
    }


    public boolean isDownVideo() {
        return isDownVideo;
    }

    public void setDownVideo(boolean downVideo) {
        isDownVideo = downVideo;
    }

    public boolean isPicListType() {
        return isPicListType;
    }

    public void setPicListType(boolean picListType) {
        isPicListType = picListType;
    }

    public int getPicNums() {
        return picNums;
    }

    public void setPicNums(int picNums) {
        this.picNums = picNums;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

}
