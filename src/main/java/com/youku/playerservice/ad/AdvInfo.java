/*
 * Holds one ad's delivery data as public fields, mostly strings, ints and lists of Stat report
 * entries, and lets it travel between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel handle the same subset of fields in exactly the same order, so a field added
 * to one must be added to the other at the same position. Nested ads in VIRVAL go through the same
 * parcelling. Two helpers answer simple questions about the data: whether SUS has entries and
 * which app package is attached.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

public class AdvInfo implements Parcelable{

    /**
     * Free-form extension map; it is not written to the Parcel, so it is null after unparcelling.
     */
    public Map<String, String> mExtend;

    public String RS;// 标识广告位关联的广告元素,如果广告位没有关联广告则为0

    public String FP;// 表示本次广告的状态

    public String LU;// 表示自己变现时的url地址

    public String RST;// 广告类型标识,1:视频,2:图片,3：二级选择广告

    public String VDT; // vdt是该广告的类型标识，1表示视频广告，2表示全屏图片广告，5表示2D广告，6表示视频片花广告，7表示新win8格式的视频贴片广告.
    

    public String AT;// wap点击事件,confirm 对话框标识

    public ArrayList<Stat> SU;// 表示统计类型及url的地址集合

    public ArrayList<Stat> SUS; // 广告开始曝光上报集合

    public ArrayList<Stat> SUE;// 广告结束曝光上报集合

    public ArrayList<Stat> CUM;// 广告点击上报集合

    public ArrayList<Stat> SHU;// 广告关闭按钮点击上报集合

    public ArrayList<Stat> DUS;// 广告开始下载上报集合

    public ArrayList<Stat> DUE;// 广告下载完成上报集合

    public ArrayList<Stat> SUP; // 广告暂停上报集合

    public ArrayList<Stat> SUR; // 广告恢复上报集合

    public String CU;// 表示结果广告接口，用来进行广告内容的变更

    public int AL;// 表示广告位可以关闭的时间

    public String POSITION;// 标识是否为中插广告

    public int SDKID;// 包:16 MG:15 AK:14 GoogleAK:13

    public int CUF;// 点击后是否需要消失，0：切换为小窗口模式；1：不切换为小窗口模式

    public String BRS;// 资源是否可靠，0：不可靠；1：可靠

    public String CUU;// 网址为深链

    public int PST;// 倒计时显示提示语的位置。0表示同时显示在广告面板和点击详情/跳过广告，1表示只显示在广告面板
    
    public int INDEX;  // 默认为广告个数，常态化广告下发时首个广告的index为1
    
    public int CZ = 0;// cz=0, 产品使用老的广告点击统计接口；cz=1,产品使用新的广告点击渠道统计接口handleClick_modifed。这个字段在ak中做处理，当cz=1时，同时产品字段详情传html字段时，点击后直接打开web页面，不会在ak走deeplink。
        
    public String IE;// 片尾广告延迟时间

    public int EF;// 片尾广告维度  1表示全屏、2表示半屏、3表示图片
    
    public String IMPID;// 客户在Ad Server配置的监测url展示次数的占位符
    
    public EventMonitor EM;// 播放器埋点信息
    
    public PressFlowDot DOT;// 播放器浮层次级dot，暂停弹出
    
    public String VID;// 片头广告为正片vid, 片尾广告为iid

    public int LAY;// 广告展现时 底部视频层样式1：小视频窗口位于广告点击区域之上；0：蒙层样式
    
    public String VQT; // vid区分 a ,b组的标识，值为hd代表a组；sd代表b组。为了区分profile a和b组设置。

    public String TI; // 片尾广告标题。片尾广告展现时，播放器播放完正片以后展现在正片上的标题。只有片尾广告需要用到
    
    public String DESC; // 片头广告标题。片头广告展现时，播放器左上角展示的标题
    
    public String TX;// 二级选择框广告状态

    public int LC;// 跳转播放器横屏或竖屏（0：横屏，1：竖屏）
    
    public long STA;//广告开始时间
    public long END;//广告结束时间
    
    public String cdnUrl;// 浮层图片或gif的url地址
    public String MD;//预留字段
    public String LG;//预留字段
    public int MK;//预留字段
    public String SHOWID;//预留字段
    public String CNAME;//预留字段
    public int W;//逻辑字段
    public int H;//逻辑字段
    public String DSPNAME;
    
    /**
     * Nested ads of this same type, parcelled as a list and read back with this class's loader, so
     * each element is rebuilt through CREATOR.
     */
    public ArrayList<AdvInfo> VIRVAL;
    
    public String VS; // 2表示模拟调用和真实环境分别对待，不能错乱；1表示模拟调用情况下统一自动生成广告数据；0表示真实环境，实时检测真实ip权限
    
    public String SC; //谁滚动谁静音开关，1表示开，0表示关
    
    public SceneStyleInfo LOT; // 倒计时样式信息
    
    /**
     * Runtime flag only: toString prints it as deep, but it is not parcelled and is false again on
     * the receiving side.
     */
    public boolean mDeepLinkForwardSucceed = false;

    public String SEQ; // 样式ID
    
    public String SUB_RS;

    public String THU;
    
    /**
     * Source of getPackageName; it is not parcelled, so after unparcelling it is null and that
     * method returns an empty string.
     */
    public AppInfo APPINFO;
    
    /**
     * Android looks this static field up by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AdvInfo> CREATOR = new AdvInfoCreator();

    /**
     * Leaves every field at its default; callers fill the public fields directly.
     */
    public AdvInfo() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; Parcel values carry no names, so
     * one mismatch shifts every later read into the wrong field. Fields absent here, such as
     * POSITION, INDEX, CZ, STA, END and APPINFO, keep their defaults.
     */
    public AdvInfo(Parcel in) {
        RS = in.readString();
        FP = in.readString();
        LU = in.readString();
        RST = in.readString();
        VDT = in.readString();
        AT = in.readString();
        // A list written as null comes back null, and each element is rebuilt with the Stat class
        // loader.
        SU = in.readArrayList(Stat.class.getClassLoader());
        SUS = in.readArrayList(Stat.class.getClassLoader());
        SUE = in.readArrayList(Stat.class.getClassLoader());
        CUM = in.readArrayList(Stat.class.getClassLoader());
        SHU = in.readArrayList(Stat.class.getClassLoader());
        DUS = in.readArrayList(Stat.class.getClassLoader());
        DUE = in.readArrayList(Stat.class.getClassLoader());
        SUP = in.readArrayList(Stat.class.getClassLoader());
        SUR = in.readArrayList(Stat.class.getClassLoader());
        CU = in.readString();
        AL = in.readInt();
        SDKID = in.readInt();
        CUF = in.readInt();
        BRS = in.readString();
        CUU = in.readString();
        PST = in.readInt();
        IE = in.readString();
        EF = in.readInt();
        EM = in.readParcelable(EventMonitor.class.getClassLoader());
        DOT = in.readParcelable(EventMonitor.class.getClassLoader());
        VID = in.readString();
        VQT = in.readString();
        TI = in.readString();
        DESC = in.readString();
        TX = in.readString();
        // CB sits between TX and cdnUrl in the stream, matching writeToParcel, even though the
        // field is declared further down.
        CB = in.readInt();
        cdnUrl = in.readString();
        LC = in.readInt();
        SC = in.readString();
        LOT = in.readParcelable(SceneStyleInfo.class.getClassLoader());
        SEQ = in.readString();
        VIRVAL = in.readArrayList(AdvInfo.class.getClassLoader());
        MK = in.readInt();
        SHOWID = in.readString();
        CNAME = in.readString();
        W = in.readInt();
        H = in.readInt();
        DSPNAME = in.readString();
        LAY = in.readInt();
        VS = in.readString();
        IMPID = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0, so no file descriptors or other special objects are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(RS);
        dest.writeString(FP);
        dest.writeString(LU);
        dest.writeString(RST);
        dest.writeString(VDT);
        dest.writeString(AT);
        dest.writeList(SU);
        dest.writeList(SUS);
        dest.writeList(SUE);
        dest.writeList(CUM);
        dest.writeList(SHU);
        dest.writeList(DUS);
        dest.writeList(DUE);
        dest.writeList(SUP);
        dest.writeList(SUR);
        dest.writeString(CU);
        dest.writeInt(AL);
        dest.writeInt(SDKID);
        dest.writeInt(CUF);
        dest.writeString(BRS);
        dest.writeString(CUU);
        dest.writeInt(PST);
        dest.writeString(IE);
        dest.writeInt(EF);
        // Each nested Parcelable is written with its class name first, so a null EM, DOT or LOT is
        // read back as null.
        dest.writeParcelable(EM, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(DOT, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(VID);
        dest.writeString(VQT);
        dest.writeString(TI);
        dest.writeString(DESC);
        dest.writeString(TX);
        dest.writeInt(CB);
        dest.writeString(cdnUrl);
        dest.writeInt(LC);
        dest.writeString(SC);
        dest.writeParcelable(LOT, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(SEQ);
        dest.writeList(VIRVAL);
        dest.writeInt(MK);
        dest.writeString(SHOWID);
        dest.writeString(CNAME);
        dest.writeInt(W);
        dest.writeInt(H);
        dest.writeString(DSPNAME);
        dest.writeInt(LAY);
        dest.writeString(VS);
        dest.writeString(IMPID);
    }

    public int CB;// 表示此次广告总曝光次数，加载方用到这个参数，用来控制同一个广告在广告位中曝光多次(大于0)
    /**
     * Prints only POSITION, RS, VID, CUF and the deep-link flag; after unparcelling POSITION is
     * null and the flag false, since neither is parcelled.
     */
    @Override
    public String toString() {
        return "{AdvInfo: POSITION = " + POSITION + ",RS = " + RS + ",VID = " + VID + ",CUF = " + CUF+",deep = "+mDeepLinkForwardSucceed+"}";
    }
    
    /**
     * True only when SUS is non-null and holds at least one entry; a null list and an empty list
     * both give false.
     */
    public boolean containsSUS() {
        if (SUS != null && SUS.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Never returns null: it falls back to an empty string when APPINFO or its packageName is
     * null.
     */
    public String getPackageName() {
        if (APPINFO != null) {
            if (APPINFO.packageName != null) {
                return APPINFO.packageName;
            }
        }
        return "";
    }
}
