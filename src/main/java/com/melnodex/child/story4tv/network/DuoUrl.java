/*
 * Holds what DuoHttpRequest needs for one request: URL, cache key, expiry settings, POST fields
 * and optional headers. The URL is mutable, and DuoHttpRequest rewrites it when it adds a sig.
 */
package com.melnodex.child.story4tv.network;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Http请求地址及缓存参数
 **/
public class DuoUrl {
    private String _url;
    private String _cacheKey;
    /**
     * Default expiry pair, passed to FileCache.cache as granularity and value when a response is
     * cached.
     */
    private int _expireGranu = 86400;
    private int _expireValue = 1;
    private List<NameValuePair> mPostData;
    /**
     * Null unless set; only the HttpSession GET path reads the headers.
     */
    private HashMap<String, String> mHeaders = null;

    public String getCacheKey() {
        return _cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this._cacheKey = cacheKey;
    }

    public int getExpireGranu() {
        return _expireGranu;
    }

    public void setExpireGranu(int expireGranu) {
        this._expireGranu = expireGranu;
    }

    public int getExpireValue() {
        return _expireValue;
    }

    public void setExpireValue(int expireValue) {
        this._expireValue = expireValue;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public List<NameValuePair> getPostData() {
        return mPostData;
    }

    public void setPostData(List<NameValuePair> postData) {
        this.mPostData = postData;
    }

    public void setHeaders(HashMap<String, String> headers) {
        mHeaders = headers;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }
}
