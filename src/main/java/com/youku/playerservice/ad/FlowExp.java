package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class FlowExp implements Parcelable{

    public String DETAILS;

    public String CLOSE_AD;
    
    public String FEED;
    
    public String DEEPLINK;
    
    private static final Parcelable.Creator<FlowExp> CREATOR = new FlowExpCreator();
    public FlowExp() {
    }
    /**
     * Reads in the same order writeToParcel writes: DETAILS, CLOSE_AD, FEED, DEEPLINK.
     */
    public FlowExp(Parcel in) {
        DETAILS = in.readString();
        CLOSE_AD = in.readString();
        FEED = in.readString();
        DEEPLINK = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DETAILS);
        dest.writeString(CLOSE_AD);
        dest.writeString(FEED);
        dest.writeString(DEEPLINK);
    }
    
    /**
     * True only for CLOSE_AD exactly "A". "B", null and any other value all give false.
     */
    public boolean canClose() {
        boolean ret = false;
        if (CLOSE_AD != null) {
            if (CLOSE_AD.equals("A")) {
                ret = true;
            } else if (CLOSE_AD.equals("B")) {
                ret = false;
            }
        }
        return ret;
    }
    
    /**
     * True only when FEED is exactly "A"; null or any other value gives false.
     */
    public boolean feedsAdCanSkip() {
        boolean ret = false;
        if (FEED != null) {
            ret = FEED.equals("A");
        }
        
        return ret;
    }
}
