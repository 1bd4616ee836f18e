/*
 * Builds a signed query string. Each parameter is URL-encoded as key=value, the pairs are sorted
 * ignoring case and joined with &, and an MD5 of that joined text followed by the secret is
 * appended as the sign parameter. md5Hex does the hashing and returns lowercase hex.
 */
package com.ixvevio.pay.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SignUtil {
    public static String buildSignedQuery(HashMap<String, String> params, String secret) {
        ArrayList<String> reqList = new ArrayList<>();
        StringBuffer queryBuffer = new StringBuffer();
        try {
            if (params != null) {
                Set<Map.Entry<String, String>> entrySet = params.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    // A null key or value makes encode throw. The catch below then returns
                    // queryBuffer, which is still empty because pairs are only appended after this
                    // loop.
                    String key = URLEncoder.encode(entry.getKey(), "UTF-8");

                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");

                    reqList.add(key + "=" + value);
                }
                // Sorting the whole key=value strings fixes the order, so the same params always
                // give the same string whatever order the HashMap iterates in.
                Collections.sort(reqList, new Comparator<String>() {
                    @Override
                    public int compare(String s, String s2) {
                        return s.compareToIgnoreCase(s2);
                    }
                });
                for (String item : reqList) {
                    queryBuffer.append(item).append("&");
                }
            }

            // Example: {b=2, A=1} sorts to A=1&b=2&, and the sign is taken over A=1&b=2 without
            // the trailing &, giving A=1&b=2&sign=<hex>. With no params the sign covers only the
            // secret, and the result is sign=<hex>.
            if (TextUtils.isEmpty(queryBuffer.toString())) {
                String sign = md5Hex(queryBuffer.toString(), secret);
                queryBuffer.append("sign=" + sign);
            } else {
                String sign = md5Hex(
                        queryBuffer.substring(0, queryBuffer.length() - 1), secret);
                queryBuffer.append("sign=" + sign);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryBuffer.toString();
    }

    public static String md5Hex(String body, String secret) {
        body += secret;
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] bytes = new byte[0];
            try {
                bytes = body.getBytes("UTF-8");
                md.update(bytes);
                byte[] digest = md.digest();
                for (byte b : digest) {
                    // Masking with 0xFF turns each signed byte into 0 to 255, so -1 prints as ff,
                    // and %02x pads to two digits, giving 32 characters for the 16-byte digest.
                    buf.append(String.format("%02x", (b & 0x000000FF)));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf.toString();
    }
}
