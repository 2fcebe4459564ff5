/*
 * SSLSocketFactory that delegates socket creation to a factory from its own TLS SSLContext and
 * adjusts every SSLSocket it returns. SSLv3 is removed, TLSv1.2 is added, and TLSv1.3 is added
 * when the platform offers a TLSv1.3 context. The host name is passed through a reflective
 * setHostname call. With trustAll the constructor uses a trust manager that accepts any
 * certificate chain; otherwise it uses the platform default trust store. Cipher-suite queries go
 * straight to the delegate.
 */
package com.elrino.brightbooking.display.special;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EnhancedTLSSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor; every createSocket overload and cipher-suite query goes through
     * it.
     */
    private final SSLSocketFactory delegate;

    public EnhancedTLSSocketFactory(boolean trustAll) throws Exception {
        TrustManager[] trustManagers;
        if (trustAll) {
            // Empty check methods accept any chain, and no accepted issuers are reported.
            trustManagers = new TrustManager[] {
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    }
                }
            };
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the system default trust
            // store.
            tmf.init((KeyStore) null);
            trustManagers = tmf.getTrustManagers();
        }

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, new SecureRandom());
        this.delegate = sslContext.getSocketFactory();
    }

    private Socket enableTLS(Socket socket, String hostname) {
        // Sockets that are not SSLSocket are returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Starts from the socket's currently enabled protocols. For example, [SSLv3, TLSv1]
            // becomes [TLSv1, TLSv1.2], plus TLSv1.3 when the probe below succeeds.
            String[] supportedProtocols = sslSocket.getEnabledProtocols();
            List<String> requested = new ArrayList<>(Arrays.asList(supportedProtocols));
            requested.remove("SSLv3");
            if (!requested.contains("TLSv1.2")) {
                requested.add("TLSv1.2");
            }
            try {
                // Probes for TLSv1.3 by requesting a context that is then discarded;
                // NoSuchAlgorithmException just leaves TLSv1.3 out.
                SSLContext.getInstance("TLSv1.3");
                if (!requested.contains("TLSv1.3")) {
                    requested.add("TLSv1.3");
                }
            } catch (NoSuchAlgorithmException nsae) {}
            // If the socket does not support a name in the list, setEnabledProtocols throws
            // IllegalArgumentException, and it propagates out of createSocket.
            sslSocket.setEnabledProtocols(requested.toArray(new String[0]));
            if (hostname != null && !hostname.isEmpty()) {
                try {
                    // Reflection works on any socket class with a setHostname(String) method; if
                    // the method is absent or the call throws, the exception is swallowed and the
                    // socket is returned as is.
                    sslSocket.getClass().getMethod("setHostname", String.class).invoke(sslSocket, hostname);
                } catch (Exception e) {
                }
            }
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; host is the name passed on to setHostname.
        return enableTLS(delegate.createSocket(s, host, port, autoClose), host);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        // For InetAddress overloads the name comes from getHostName, which can trigger a reverse
        // lookup when the address was built from a literal.
        return enableTLS(delegate.createSocket(address, port), address.getHostName());
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort), address.getHostName());
    }
}
