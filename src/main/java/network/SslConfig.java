package network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup of the HTTP client: the platform's trusted certificates.
 */
public final class SslConfig {
    private static X509TrustManager trustManager;
    private static SSLSocketFactory socketFactory;

    private SslConfig() {
    }

    private static synchronized void init() {
        if (trustManager != null) {
            return;
        }
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{tm}, null);
                    socketFactory = context.getSocketFactory();
                    trustManager = (X509TrustManager) tm;
                    return;
                }
            }
        } catch (GeneralSecurityException e) {
            // leaves both null: the client keeps its default TLS setup
        }
    }

    /** Null when TLS cannot be set up here. */
    public static SSLSocketFactory socketFactory() {
        init();
        return socketFactory;
    }

    /** Null when TLS cannot be set up here. */
    public static X509TrustManager trustManager() {
        init();
        return trustManager;
    }
}
