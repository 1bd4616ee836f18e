/*
 * Hands one Gson, built when the class loads, to every caller.
 */
package com.melnodex.child.story4tv.gson;

import com.google.gson.Gson;

/**
 * 共享的 Gson 实例（线程安全）
 */
public class GsonHelper {
    private static final Gson sGson = new Gson();

    public static Gson getGson() {
        return sGson;
    }
}
