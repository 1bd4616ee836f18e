package com.melnodex.base.io;

import java.io.File;

/**
 * 路径拼接
 */
public class DuoPath {

    /**
     * Joins the parts with one separator between them; null or empty parts are skipped, so
     * join("", "a") gives the relative "a".
     */
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.length() == 0) {
                continue;
            }
            if (sb.length() == 0) {
                sb.append(p);
                continue;
            }
            boolean end = sb.charAt(sb.length() - 1) == File.separatorChar;
            boolean start = p.charAt(0) == File.separatorChar;
            if (end && start) {
                sb.append(p, 1, p.length());
            } else if (end || start) {
                sb.append(p);
            } else {
                sb.append(File.separatorChar).append(p);
            }
        }
        return sb.toString();
    }
}
