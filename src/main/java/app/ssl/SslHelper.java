/*
 * Provides an SSLSocketFactory that builds TLS sockets from an SSLContext set up with trust
 * managers the caller supplies. That context decides which server certificates are accepted, and
 * each factory method forwards to the context's own socket factory.
 */
package app.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SSL helpers for the network stacks.
 */
public class SslHelper {

    /**
     * A TLS socket factory that checks server certificates with the given trust managers.
     */
    public static class TrustManagerSocketFactory extends SSLSocketFactory {

        /**
         * Socket factory of the SSLContext built in the constructor; every override forwards to
         * it.
         */
        private final SSLSocketFactory delegate;

        public TrustManagerSocketFactory(TrustManager[] trustManagers) throws GeneralSecurityException {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the platform use its default source, so the given trust managers alone decide
            // which server chains pass.
            sslContext.init(null, trustManagers, null);
            delegate = sslContext.getSocketFactory();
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
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over a socket that is already connected; autoClose decides whether
            // closing the TLS socket also closes the underlying one.
            return delegate.createSocket(s, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return delegate.createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return delegate.createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return delegate.createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return delegate.createSocket(address, port, localAddress, localPort);
        }
    }
}
