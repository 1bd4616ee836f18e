package com.ixvevio.pay.model;

/**
 * One order of the checkout server as shown in the order list.
 */
public class OrderInfo {
    public static final int STATE_UNPAID = 0;
    public static final int STATE_PAID = 1;
    public static final int STATE_FAILED = 2;

    public String id;//订单号 (trade no)
    public String name;
    public int state;//服务器状态码：0 待支付，1 支付成功，2 支付失败，其它 已关闭
    public String status;//状态文字
    public double money;//金额（元）
    public String time;
}
