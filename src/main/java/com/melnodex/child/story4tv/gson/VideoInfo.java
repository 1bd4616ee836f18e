/*
 * Describes one playable video source: quality code, format code, size, URL, VIP-badge flag and
 * trial flag. It passes between components as a Parcelable, can be exported as a JSONObject, and
 * sorts by quality and then format, highest first. getQuality turns the quality code into a
 * Resolution.
 */
package com.melnodex.child.story4tv.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONObject;

public class VideoInfo implements Parcelable, Comparable {
    private int vq;//画质1标清，2高清，4超清
    private int vc;//视频格式
    private int size;//片子大小
    private String url;//片子地址
    private int showvip;//1，有vip标志 0,无vip标志
    private int trial = 0;//0 正常资源，1 试看资源

    public VideoInfo() {
    }

    public VideoInfo(int vq, int vc, int size, String url, int showvip, int trial) {
        this.vq = vq;
        this.vc = vc;
        this.size = size;
        this.url = url;
        this.showvip = showvip;
        this.trial = trial;
    }

    /**
     * Builds a placeholder trial entry with format 1, size 0, an empty URL and trial flag 1; the
     * VIP badge is 1 only when isVip is true.
     */
    public static VideoInfo getTrialIns(int trialVQ, boolean isVip) {
        return new VideoInfo(trialVQ, 1, 0, "", isVip ? 1 : 0, 1);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other gives unparcelled objects the wrong field values.
     */
    protected VideoInfo(Parcel in) {
        vq = in.readInt();
        vc = in.readInt();
        size = in.readInt();
        url = in.readString();
        showvip = in.readInt();
        trial = in.readInt();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public Resolution getQuality() {
        return Resolution.getQuality(vq);
    }

    public int getVq() {
        return vq;
    }

    public void setVq(int vq) {
        this.vq = vq;
    }

    public int getVc() {
        return vc;
    }

    public void setVc(int vc) {
        this.vc = vc;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * True only for exactly 1, so a value of 2 reads as no badge.
     */
    public boolean isShowVip() {
        return showvip == 1;
    }

    public int getShowvip() {
        return showvip;
    }

    public void setShowvip(int showvip) {
        this.showvip = showvip;
    }

    public int getTrial() {
        return trial;
    }

    public void setTrial(int trial) {
        this.trial = trial;
    }

    /**
     * Only a trial value of exactly 1 counts as a trial resource; any other value is treated as
     * normal.
     */
    public boolean isTrial() {
        return trial == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vq);
        dest.writeInt(vc);
        dest.writeInt(size);
        dest.writeString(url);
        dest.writeInt(showvip);
        dest.writeInt(trial);
    }

    /**
     * The JSON keys are the field names, so this object uses the same names as the fields it was
     * built from.
     */
    public JSONObject toJSONObject() {
        HashMap map = new HashMap();
        map.put("vq", vq);
        map.put("vc", vc);
        map.put("size", size);
        map.put("url", url);
        map.put("showvip", showvip);
        map.put("trial", trial);
        return new JSONObject(map);
    }

    @Override
    public int compareTo(Object another) {
        // Negating the comparison sorts in descending order: vq 4 comes before vq 2, and equal vq
        // falls back to vc, also descending. An argument that is not a VideoInfo throws
        // ClassCastException.
        int ret = -Integer.valueOf(vq).compareTo(((VideoInfo) another).vq);
        if (ret == 0) {
            ret = -Integer.valueOf(vc).compareTo(((VideoInfo) another).vc);
        }
        return ret;
    }
}
