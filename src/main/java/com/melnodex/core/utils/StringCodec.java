/*
 * Turns bytes into a String: null data gives null, and a null or empty charset means UTF-8.
 */
package com.melnodex.core.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字节与字符串的编解码；字符集为空时按 UTF-8
 */
public class StringCodec {
    public String decode(byte[] data, String charset) throws UnsupportedEncodingException {
        if (data == null) {
            return null;
        }
        return new String(data, StringUtil.isNullOrEmpty(charset) ? "UTF-8" : charset);
    }
}
