/*
 * Collects pairs of page URL and referrer URL in a shared map and sends them together as one
 * custom analytics hit under event ID 67701. The hit goes out once 20 distinct URLs have built up,
 * or whenever sendPageMapping is called, and the map is cleared after each send. getInstance
 * lazily creates the single shared instance.
 */
package com.ut.mini.internal;

import android.text.TextUtils;

import com.alibaba.analytics.if_.const_;
import com.ut.mini.UTAnalytics;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * PageMapping event track.
 * 
 * 
 */
public class UTPageMappingTrack {
    /**
     * Keyed by the encoded URL, so a repeated URL replaces its earlier referrer instead of adding
     * another line.
     */
    private Map<String, String> mUTPageMap = new Hashtable<String, String>();
    private static UTPageMappingTrack mUTPageMappingTrack;
    private static final String PAGEMAPPING_NAME = "PageMapping";
    private static final int MAX_LENGTH = 500;
    
    /** PageMapping event ID. */
    private static final int PAGEMAPPING_EVENTID = 67701;

    private static final int MAX_LINENUM = 20;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static UTPageMappingTrack getInstance() {
        if (null == mUTPageMappingTrack ) {
            mUTPageMappingTrack = new UTPageMappingTrack();
        }
        
        return mUTPageMappingTrack;
    }
    
    public void sendPageMapping() {
        // An empty map sends nothing.
        if (mUTPageMap.size() > 0) {
            UTAnalytics.getInstance().getDefaultTracker().send(
                    new UTOriginalCustomHitBuilder(PAGEMAPPING_NAME,
                            PAGEMAPPING_EVENTID, null, null, null, mUTPageMap)
                            .build());
            
            mUTPageMap.clear();
        }
    }
    
    public void putPageMapping(String url, String refUrl) {
        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(refUrl)){
            // Truncation happens before encoding, so the stored key can exceed 500 characters: 500
            // slashes become 1500 characters as "%2F" each.
            if (url.length()>MAX_LENGTH) {
                url = url.substring(0, MAX_LENGTH);
            }
            try {
               url = URLEncoder.encode(url,"UTF-8");
            } catch (Exception e) {
                // If encoding fails, the truncated but unencoded URL is stored.
                const_.if__8("", e);
            }
             
            
            // The referrer is truncated but not URL-encoded.
            if (refUrl.length()>MAX_LENGTH) {
                refUrl = refUrl.substring(0, MAX_LENGTH);
            }
            
            mUTPageMap.put(url, refUrl);
            
            // 攒包不能超过20条
            if (mUTPageMap.size() >= MAX_LINENUM) {
                sendPageMapping();
            }
        }
    }

}
