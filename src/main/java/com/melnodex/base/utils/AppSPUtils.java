package com.melnodex.base.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnodex.base.DuoApp;

/**
 * 读写应用的默认 SharedPreferences
 */
public class AppSPUtils {

    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(DuoApp.getApp());
    }

    public static boolean loadPrefBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static int loadPrefInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static String loadPrefString(String key) {
        return loadPrefString(key, "");
    }

    public static String loadPrefString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void savePrefBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static void savePrefInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public static void savePrefString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public static void deletePref(String key) {
        getEditor().remove(key).apply();
    }

    public static SharedPreferences.Editor getEditor() {
        return sp().edit();
    }
}
