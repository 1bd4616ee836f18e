/*
 * Holds one VIP plan for the buy page. Its catalogue values are price, original price, name,
 * description, goods id and tag image address. After an order is placed it also gets that order's
 * trade id and payment QR bitmap. The six-argument constructor fills only the catalogue values, so
 * tradeId and bitmap stay null until their setters run.
 */
package com.melnodex.child.story4tv.gson;

import android.graphics.Bitmap;

/**
 * One VIP plan of the buy page; prices are in hundredths of a yuan.
 */
public class PayVipBean {
    /**
     * An integer count of fen, so 1990 means 19.90 yuan.
     */
    private int price;//现价（分）
    private int oriprice;//原价（分），0 不显示
    private String name;
    private String des;
    private int id;//商品id (gid)
    private String tagUrl;
    private String tradeId;//下单后的订单号
    private Bitmap bitmap;//支付二维码

    /**
     * Leaves every number at 0 and every reference null; the setters fill the plan in afterwards.
     */
    public PayVipBean() {
    }

    public PayVipBean(int price, int oriprice, String name, String des, int id, String tagUrl) {
        this.price = price;
        this.oriprice = oriprice;
        this.name = name;
        this.des = des;
        this.id = id;
        this.tagUrl = tagUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getOriprice() {
        return oriprice;
    }

    public void setOriprice(int oriprice) {
        this.oriprice = oriprice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagUrl() {
        return tagUrl;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
