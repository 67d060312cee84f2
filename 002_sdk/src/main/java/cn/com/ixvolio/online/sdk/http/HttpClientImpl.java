/*
 * Builds an Apache HttpClient with HTTP/1.1, fixed timeouts and a pooled thread-safe connection
 * manager. It uses plain sockets for http on port 80 and a custom TLS socket factory for https on
 * port 443. The nested factory opens TLS sockets from its own SSLContext and checks the host name
 * on layered sockets.
 */
package cn.com.ixvolio.online.sdk.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClient implement
 */
public class HttpClientImpl {
    static class SSLSocketFactoryExt extends SSLSocketFactory {

        /**
         * Created when each factory is built; a NoSuchAlgorithmException from getInstance leaves
         * through the constructor's throws clause.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryExt(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // Throws if the certificate does not match host, so a mismatched socket is never
            // returned; the verifier is the one set in getNewHttpClient.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        public Socket createSocket() throws IOException {
            // Returns an unconnected socket; this method makes no host name check.
            return sslContext.getSocketFactory().createSocket();
        }
    }


    public HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before use; load(null, null) leaves it empty, so the
            // truststore passed to the parent holds no certificates.
            trustStore.load(null, null);

            SSLSocketFactory sf = new HttpClientImpl.SSLSocketFactoryExt(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // ISO-8859-1 is only the default content charset; the form entity in HttpClientHandler
            // sets UTF-8 itself.
            HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
            HttpProtocolParams.setUseExpectContinue(params, true);

            // Allows 12000 ms to get a pooled connection and 12000 ms to connect, and 60000 ms of
            // socket inactivity while reading.
            ConnManagerParams.setTimeout(params, 12000);
            HttpConnectionParams.setConnectionTimeout(params, 12000);
            HttpConnectionParams.setSoTimeout(params, 60000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", sf, 443));
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure is printed and replaced by a default client, which has none of the
            // timeouts, scheme settings or custom factory above.
            return new DefaultHttpClient();
        }
    }
}
