package com.melnodex.child.story4tv.media.mvcache.proxy;

import com.melnodex.base.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Socket work of one proxied player connection: sends requests to the media server and bytes to
 * the player (MP = MediaPlayer).
 */
public class HttpGetProxyUtils {
    private final Socket mSckPlayer;
    private final SocketAddress mServerAddress;

    public HttpGetProxyUtils(Socket sckPlayer, SocketAddress serverAddress) {
        mSckPlayer = sckPlayer;
        mServerAddress = serverAddress;
    }

    /**
     * Opens a new connection to the media server and writes the request header to it.
     */
    public Socket sentToServer(String requestStr) throws IOException {
        Socket sckServer = new Socket();
        try {
            sckServer.connect(mServerAddress, Config.CONNECT_TIMEOUT);
            sckServer.setSoTimeout(Config.READ_TIMEOUT);
            OutputStream os = sckServer.getOutputStream();
            os.write(requestStr.getBytes(HttpParser.ISO));
            os.flush();
        } catch (IOException e) {
            IOUtils.closeQuietly(sckServer);
            throw e;
        }
        return sckServer;
    }

    public void sendToMP(byte[] data) throws IOException {
        if (data != null) {
            sendToMP(data, data.length);
        }
    }

    public void sendToMP(byte[] data, int length) throws IOException {
        OutputStream os = mSckPlayer.getOutputStream();
        os.write(data, 0, length);
        os.flush();
    }

    /**
     * Sends the cached bytes from rangePos to the end of the file; returns how many were sent
     * (0 when the file holds nothing past rangePos).
     */
    public int sendPrebufferToMP(File file, long rangePos) throws IOException {
        if (file == null || !file.exists() || file.length() <= rangePos) {
            return 0;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        int total = 0;
        try {
            raf.seek(rangePos);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = raf.read(buffer)) != -1) {
                sendToMP(buffer, n);
                total += n;
            }
        } finally {
            IOUtils.closeQuietly(raf);
        }
        return total;
    }

    /**
     * Reads the response header of a repeated request from the server without passing it on (the
     * player already has one). It is read byte by byte, so no body byte is taken from the stream
     * and _bodyStart stays null. A connection closed before the header ends gives an empty response
     * at position -1.
     */
    public Config.ProxyResponse removeResponseHeader(Socket sckServer, HttpParser httpParser)
            throws IOException {
        InputStream in = sckServer.getInputStream();
        byte[] one = new byte[1];
        int b;
        while ((b = in.read()) != -1) {
            one[0] = (byte) b;
            Config.ProxyResponse response = httpParser.getProxyResponse(one, 1);
            if (response != null) {
                return response;
            }
        }
        Config.ProxyResponse response = new Config.ProxyResponse();
        response._currentPosition = -1;
        return response;
    }
}
