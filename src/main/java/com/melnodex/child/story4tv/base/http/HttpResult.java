/*
 * Carries the outcome of one HTTP request: the body bytes, an ok flag, a status code and error
 * text, plus timing and address fields. The constructor sets every string field to an empty string
 * and records the current time as both start and request time. A result that no request has filled
 * in therefore reads as not ok with code 0.
 */
package com.melnodex.child.story4tv.base.http;

import com.melnodex.core.utils.StringCodec;

import java.io.UnsupportedEncodingException;

/**
 * 网络下载结果
 *
 */
public class HttpResult {
    public byte[] data;

    public boolean isOk() {
        return ok;
    }

    public boolean ok;
    public int code;
    public long startTime;
    public long totalTime;
    public String errorDescribe;
    public String targetIP;
    public String serverIP;
    public String url;
    public String proxy;
    public String url302;
    public long requestTime;
    public long timeRead;
    public long timeConnect;

    public HttpResult() {
        this.code = 0;
        this.timeRead = 0L;
        this.startTime = System.currentTimeMillis();
        this.requestTime = this.startTime;
        this.totalTime = 0L;
        this.errorDescribe = "";
        this.targetIP = "";
        this.serverIP = "";
        this.proxy = "";
        this.url = "";
        this.url302 = "";
    }

    public String dataToString(){
        return dataToString("UTF-8");
    }

    /**
     * Returns null unless ok is set and data is present. It also returns null when decoding
     * throws, including an unsupported charset name.
     */
    public String dataToString(String charset){
        if(isOk()){
            if(data != null){
                String ret = null;
                StringCodec codec = new StringCodec();
                try {
                    ret = codec.decode(data, charset);
                    return ret;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Throwable e) {}
            }
        }
        return null;
    }

    /**
     * 下载速度
     */
    public long getSpeed(){
        // Bytes per second, treating totalTime as milliseconds. For example, 5000 bytes over 250
        // gives 5000*1000/250 = 20000. With no recorded time, the raw byte count is returned
        // instead.
        if(data != null) {
            if (totalTime > 0) {
                return data.length * 1000 / totalTime;
            }
            return data.length;
        }else{
            return 0;
        }
    }

}
