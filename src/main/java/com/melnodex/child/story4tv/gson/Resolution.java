/*
 * Lists the video quality levels, each with its numeric quality code and a display label;
 * getQuality maps a code back to its level.
 */
package com.melnodex.child.story4tv.gson;

public enum Resolution {

    NORMAL(1, "标清"),
    HIGH(2, "高清"),
    HD(4, "超清");

    private int num;//类型
    private String des;//描述

    Resolution(int num, String des) {
        this.num = num;
        this.des = des;
    }

    public static Resolution getQuality(int vq) {
        Resolution ret = NORMAL;
        switch (vq) {
            // Code 1 and any unknown code, e.g. 3, give NORMAL; only 2 and 4 give HIGH and HD.
            case 1:
            default:
                ret = NORMAL;
                break;
            case 2:
                ret = HIGH;
                break;
            case 4:
                ret = HD;
                break;

        }

        return ret;
    }

    public String getDes() {
        return des;
    }

    /**
     * Setters change the shared enum constant itself, so every user of that constant sees the
     * change.
     */
    public void setDes(String des) {
        this.des = des;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
