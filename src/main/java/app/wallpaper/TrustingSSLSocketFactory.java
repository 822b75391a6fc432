/*
 * Apache HttpClient SSL socket factory whose sockets come from its own TLS context. That context's
 * trust manager checks each server certificate's validity period and then defers to the platform's
 * default X509 trust manager, so normal chain validation still applies. The truststore passed in
 * goes only to the parent constructor.
 */
package app.wallpaper;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustingSSLSocketFactory extends SSLSocketFactory {

    /**
     * Created before the constructor body runs, and set up later by sslContext.init.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustingSSLSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        final X509TrustManager systemTrustManager = findSystemTrustManager();
        TrustManager tm = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                    String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                    String authType) throws CertificateException {
                // checkValidity throws on an expired or not-yet-valid certificate, which rejects
                // the whole chain before the system check runs.
                for (X509Certificate cert : chain)
                    cert.checkValidity();
                // the chain must also lead to a CA trusted by the system
                systemTrustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return systemTrustManager.getAcceptedIssuers();
            }
        };
        // Null key managers mean no client certificate is offered, and a null random source means
        // the default SecureRandom is used.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    private static X509TrustManager findSystemTrustManager()
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted CAs.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Without an X509 trust manager, the constructor fails instead of building a context.
        throw new KeyStoreException("no X509TrustManager available");
    }

    /**
     * Only these two overloads create sockets from sslContext and its trust manager. The host name
     * of a socket layered over an open connection is checked here, as the parent does.
     */
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
