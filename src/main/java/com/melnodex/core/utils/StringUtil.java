/*
 * Holds a single null-or-empty check; whitespace-only text counts as non-empty.
 */
package com.melnodex.core.utils;

/**
 * 字符串工具
 */
public class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
