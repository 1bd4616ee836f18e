package com.melnodex.base.coder;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Base64 编解码（标准字母表，带填充）
 */
public class Base64Coder {

    /**
     * Encodes the first len bytes of data.
     */
    public static char[] encode(byte[] data, int len) {
        byte[] part = len == data.length ? data : java.util.Arrays.copyOf(data, len);
        return Base64.getEncoder().encodeToString(part).toCharArray();
    }

    /**
     * Decodes Base64 text and reads the bytes in the given charset.
     */
    public static String decodeString(String s, String charset) {
        return new String(Base64.getDecoder().decode(s), Charset.forName(charset));
    }
}
