package com.melnodex.child.story4tv.media.mvcache.proxy;

/**
 * Settings and the parsed request/response of the local caching proxy (HttpGetProxy).
 */
public class Config {
    public static final int CONNECT_TIMEOUT = 10 * 1000;
    public static final int READ_TIMEOUT = 30 * 1000;
    public static final String HTTP_END = "\r\n\r\n";

    /**
     * A player request already rewritten for the remote host.
     */
    public static class ProxyRequest {
        public boolean isHeadRequest;
        /** request line and header, ending with an empty line */
        public String _header;
        /** first byte asked for (Range start), 0 without a Range header */
        public long _rangePosition;
        /** end of the asked range + 1, 0 when the range is open or absent */
        public long _rangeEnd;

        /**
         * Makes a Range header ask up to the end of a file of the given length.
         */
        public void updateRequestLength(long length) {
            if (length <= 0) {
                return;
            }
            _header = HttpParser.replaceRange(_header, "bytes=" + _rangePosition + "-" + (length - 1), false);
            _rangeEnd = length;
        }
    }

    /**
     * A server response header, with the body bytes that came in the same reads.
     */
    public static class ProxyResponse {
        /** status line and header, ending with an empty line */
        public byte[] _header;
        /** body bytes read together with the header, null if none */
        public byte[] _bodyStart;
        /** length of the whole file (Content-Range total, else Content-Length) */
        public long _fileLength;
        /** file position of the next body byte; -1 when the body is not the file (not 2xx) */
        public long _currentPosition;
        /** file position after the last body byte */
        public long _contentLength;
    }
}
