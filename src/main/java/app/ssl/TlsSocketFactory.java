/*
 * Acts as HttpClient's layered socket factory for https. Sockets come from the platform's default
 * SSL socket factory; connectSocket binds and connects them with the timeouts from HttpParams.
 * Both connectSocket and the layering createSocket then check the host name against the server
 * certificate, using the verifier chosen in the constructor.
 */
package app.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient socket factory for https: TLS sockets from the platform's default SSL socket factory,
 * with the server's host name checked against its certificate.
 */
public class TlsSocketFactory implements LayeredSocketFactory {

    private final javax.net.ssl.SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final X509HostnameVerifier hostnameVerifier;

    /**
     * @param allowAllHostnames
     *            true to accept any host name, false to check it strictly
     */
    public TlsSocketFactory(boolean allowAllHostnames) {
        hostnameVerifier = allowAllHostnames ? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER
                : SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
    }

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException {
        Socket socket = sock != null ? sock : createSocket();
        // Binds only when a local address or port is given; a negative port becomes 0, which means
        // any free port.
        if (localAddress != null || localPort > 0) {
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // The connect timeout comes from HttpParams; 0 there means wait without limit, as it does
        // for the read timeout set next.
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // If the host name does not match, verify throws, so connectSocket fails instead of
        // returning the socket.
        hostnameVerifier.verify(host, (SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
        hostnameVerifier.verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }
}
