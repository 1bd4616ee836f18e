/*
 * Forwards every factory call to the connection's own SSLSocketFactory and passes each returned
 * socket through enableTls before handing it out. Cipher suites come unchanged from the delegate,
 * so only the enabled protocol list differs from the wrapped factory.
 */
package com.ixvevio.pay.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the connection's socket factory and enables every TLS protocol the socket supports
 * (old devices leave TLSv1.1/1.2 switched off by default).
 */
class TlsSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    /**
     * Must be built from the connection before this wrapper is installed on it, otherwise it would
     * capture itself as delegate.
     */
    TlsSocketFactory(HttpsURLConnection connection) {
        delegate = connection.getSSLSocketFactory();
    }

    /**
     * Keeps every supported protocol whose name starts with "TLS" and drops the rest, e.g.
     * supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2} gives enabled {TLSv1, TLSv1.1, TLSv1.2}. A socket
     * that is not an SSLSocket is returned untouched.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String p : ssl.getSupportedProtocols()) {
                if (p.startsWith("TLS")) {
                    protocols.add(p);
                }
            }
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
