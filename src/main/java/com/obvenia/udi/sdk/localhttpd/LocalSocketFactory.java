/*
 * Socket factory whose every creation method ignores the given host and ports and returns a new,
 * unconnected LocalSocketAdapter. The real destination arrives later through connect, where the
 * host name selects the local socket.
 */
package com.obvenia.udi.sdk.localhttpd;

import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class LocalSocketFactory extends SocketFactory {

    @Override
    public Socket createSocket() {
        return new LocalSocketAdapter();
    }

    @Override
    public Socket createSocket(String host, int port) {
        return new LocalSocketAdapter();
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        return new LocalSocketAdapter();
    }

    @Override
    public Socket createSocket(InetAddress host, int port) {
        return new LocalSocketAdapter();
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
        return new LocalSocketAdapter();
    }
}
