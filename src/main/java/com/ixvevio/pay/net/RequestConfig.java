package com.ixvevio.pay.net;

/**
 * Method, form body and timeouts of one ApiTask request (GET without body by default).
 */
class RequestConfig {
    String method = "GET";
    String body;
    int connectTimeout = 15000;
    int readTimeout = 15000;

    static RequestConfig post(String body) {
        RequestConfig config = new RequestConfig();
        config.method = "POST";
        config.body = body;
        return config;
    }
}
