package com.melnodex.child.story4tv.gson;

import com.melnodex.child.story4tv.pay.PayUtils;

/**
 * One goods entry of an order's "glist".
 */
public class PayItemBean {
    private long gid;//商品id
    private int gtype = PayUtils.GTYPE_VIP;//商品类型，默认VIP
    private int method;//专辑类型，仅 gtype 为专辑时发送
    private int count = 1;//数量

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public int getGtype() {
        return gtype;
    }

    public int getMethod() {
        return method;
    }

    public int getCount() {
        return count;
    }
}
