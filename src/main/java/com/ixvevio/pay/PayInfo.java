package com.ixvevio.pay;

import org.json.JSONObject;

/**
 * Goods of one TV payment; the trade no of the checkout order is filled in once it is created.
 */
public class PayInfo {
    JSONObject customData;//原样传给服务器，回调时可取回
    String name;
    int quantity = 1;
    double price;//单价（元）
    String extras;//账单备注
    String callbackOrderID;

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getCallbackOrderID() {
        return callbackOrderID;
    }
}
