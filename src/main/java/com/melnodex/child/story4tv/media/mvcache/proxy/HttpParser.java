package com.melnodex.child.story4tv.media.mvcache.proxy;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects and parses the HTTP headers passing through the proxy of one player connection:
 * requests are rewritten from the local address to the remote host, responses are split into
 * header and body bytes.
 */
public class HttpParser {
    static final Charset ISO = Charset.forName("ISO-8859-1");
    private static final byte[] END = Config.HTTP_END.getBytes(ISO);
    private static final Pattern RANGE_LINE = Pattern.compile("(?im)^Range:[^\\r\\n]*");
    private static final Pattern RANGE_VALUE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)");

    private final String mRemote;
    private final String mLocal;
    private final ByteArrayOutputStream mRequest = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mResponse = new ByteArrayOutputStream();

    /**
     * remotePort -1 means the media URL had no port, so the Host header carries the host only.
     */
    public HttpParser(String remoteHost, int remotePort, String localHost, int localPort) {
        mRemote = remotePort == -1 ? remoteHost : remoteHost + ":" + remotePort;
        mLocal = localHost + ":" + localPort;
    }

    /**
     * Adds n read bytes; returns one whole request header once its empty line arrived, else null.
     * Bytes after it are kept for the next request.
     */
    public byte[] getRequestHeader(byte[] data, int n) {
        mRequest.write(data, 0, n);
        byte[] all = mRequest.toByteArray();
        int end = indexOfEnd(all);
        if (end < 0) {
            return null;
        }
        mRequest.reset();
        mRequest.write(all, end, all.length - end);
        byte[] header = new byte[end];
        System.arraycopy(all, 0, header, 0, end);
        return header;
    }

    /**
     * Points the request (request line and Host header) at the remote host and reads its Range.
     */
    public Config.ProxyRequest getProxyRequest(byte[] header) {
        Config.ProxyRequest request = new Config.ProxyRequest();
        request._header = new String(header, ISO).replace(mLocal, mRemote);
        request.isHeadRequest = request._header.startsWith("HEAD");
        Matcher line = RANGE_LINE.matcher(request._header);
        if (line.find()) {
            Matcher range = RANGE_VALUE.matcher(line.group());
            if (range.find()) {
                request._rangePosition = parseLong(range.group(1), 0);
                long end = parseLong(range.group(2), -1);
                request._rangeEnd = end >= 0 ? end + 1 : 0;
            }
        }
        return request;
    }

    /**
     * Adds n bytes read from the server; returns the response once its header is complete, else
     * null. A response other than 2xx is passed on whole in _header and is never cached.
     */
    public Config.ProxyResponse getProxyResponse(byte[] data, int n) {
        mResponse.write(data, 0, n);
        byte[] all = mResponse.toByteArray();
        int end = indexOfEnd(all);
        if (end < 0) {
            return null;
        }
        mResponse.reset();
        Config.ProxyResponse response = new Config.ProxyResponse();
        String header = new String(all, 0, end, ISO);
        String[] lines = header.split("\r\n");
        String[] status = lines[0].split(" ");
        int code = status.length > 1 ? (int) parseLong(status[1], 0) : 0;
        if (code < 200 || code > 299) {
            response._header = all;
            response._currentPosition = -1;
            return response;
        }
        response._header = new byte[end];
        System.arraycopy(all, 0, response._header, 0, end);
        if (all.length > end) {
            response._bodyStart = new byte[all.length - end];
            System.arraycopy(all, end, response._bodyStart, 0, all.length - end);
        }
        long length = -1;
        Matcher range = null;
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = lines[i].substring(0, colon).trim().toLowerCase(Locale.US);
            String value = lines[i].substring(colon + 1).trim();
            if (name.equals("content-length")) {
                length = parseLong(value, -1);
            } else if (name.equals("content-range")) {
                Matcher m = CONTENT_RANGE.matcher(value);
                if (m.find()) {
                    range = m;
                }
            }
        }
        if (range != null) {
            response._currentPosition = parseLong(range.group(1), 0);
            response._contentLength = parseLong(range.group(2), 0) + 1;
            response._fileLength = parseLong(range.group(3), response._contentLength);
        } else {
            response._currentPosition = 0;
            // Without a length the body runs until the server closes the connection.
            response._contentLength = length >= 0 ? length : Long.MAX_VALUE;
            response._fileLength = Math.max(length, 0);
        }
        return response;
    }

    /**
     * Makes the request start at byte range, keeping the end it asked for; adds a Range header
     * if it had none.
     */
    public String modifyRequestRange(String body, int range) {
        String end = "";
        Matcher line = RANGE_LINE.matcher(body);
        if (line.find()) {
            Matcher m = RANGE_VALUE.matcher(line.group());
            if (m.find()) {
                end = m.group(2);
            }
        }
        return replaceRange(body, "bytes=" + range + "-" + end, true);
    }

    /**
     * Sets the value of the Range header; without one the body is returned as is unless add.
     */
    static String replaceRange(String body, String value, boolean add) {
        Matcher line = RANGE_LINE.matcher(body);
        if (line.find()) {
            return body.substring(0, line.start()) + "Range: " + value + body.substring(line.end());
        }
        int end = body.indexOf(Config.HTTP_END);
        if (!add || end < 0) {
            return body;
        }
        return body.substring(0, end + 2) + "Range: " + value + "\r\n" + body.substring(end + 2);
    }

    // index just after the empty line ending the header, or -1
    private static int indexOfEnd(byte[] data) {
        for (int i = 0; i + END.length <= data.length; i++) {
            if (data[i] == END[0] && data[i + 1] == END[1] && data[i + 2] == END[2] && data[i + 3] == END[3]) {
                return i + END.length;
            }
        }
        return -1;
    }

    private static long parseLong(String text, long def) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
