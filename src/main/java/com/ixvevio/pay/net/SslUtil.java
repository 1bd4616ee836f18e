/*
 * Replaces the process-wide default socket factory of HttpsURLConnection with one built from
 * TrustAllManager, whose certificate checks pass straight through to the platform's default X509
 * trust manager.
 */
package com.ixvevio.pay.net;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtil {
    /**
     * setDefaultSSLSocketFactory affects HttpsURLConnection instances created afterwards, so this
     * must run before those connections are opened. Any failure from the trust manager lookup or
     * the context setup propagates to the caller.
     */
    public static void installTrustAllSsl() throws Exception {
        TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};
        SSLContext sslContext = SSLContext.getInstance("SSL"); //$NON-NLS-1$
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider pick its own source.
        sslContext.init(null, trustManagers, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(
                sslContext.getSocketFactory());
    }

    // Validates certificate chains against the platform's default trust store.
    static class TrustAllManager implements TrustManager,
            X509TrustManager {
        private final X509TrustManager platformTrustManager;

        /**
         * Takes the first X509TrustManager from the default factory. The factory is initialised
         * with a null KeyStore so that the system's own CA store is used. If no such manager
         * exists, construction throws, and installTrustAllSsl fails with it.
         */
        TrustAllManager() throws Exception {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            platformTrustManager = found;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            // A CertificateException from the platform manager is what rejects a server chain, and
            // nothing here catches it.
            platformTrustManager.checkServerTrusted(chain, authType);
        }

        public boolean isTrusted(X509Certificate[] cert) {
            return true;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager.getAcceptedIssuers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            platformTrustManager.checkClientTrusted(chain, authType);
        }

        public boolean isTrustedIssuer(X509Certificate[] cert) {
            return true;
        }
    }
}
