package com.ixvevio.pay;

/**
 * The pay page as PaymentController drives it.
 */
public interface PaymentView {
    void setLabel(CharSequence label);

    void setAmount(double amount);

    void setPaymentUrl(String url);

    void setExtras(CharSequence extras);

    void onOrderCreated(String tradeNo);
}
