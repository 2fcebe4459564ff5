/*
 * Presents an Android LocalSocket as a java.net.Socket, so code written against Socket reaches a
 * local socket server instead of TCP. Each adapter holds one LocalSocket made by the shared static
 * creator. connect takes the host name of an InetSocketAddress as the local socket name and
 * ignores the port and timeout. Streams and connection state come straight from the LocalSocket.
 * Because the creator is static, replacing it affects every adapter constructed, and every connect
 * made, afterwards.
 */
package com.obvenia.udi.sdk.localhttpd;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class LocalSocketAdapter extends Socket {

    /**
     * The default creator builds plain LocalSocket and LocalSocketAddress objects;
     * setSocketCreator swaps it for the whole process.
     */
    private static ISocketCreator sSocketCreator = new ISocketCreator() {
        @Override
        public LocalSocketAddress createLocalSocketAddress(String host) {
            return new LocalSocketAddress(host);
        }

        @Override
        public LocalSocket createLocalSocket() {
            return new LocalSocket();
        }
    };

    public static void setSocketCreator(ISocketCreator creator) {
        sSocketCreator = creator;
    }

    private final LocalSocket mLocalSocket;
    /**
     * Set only by close, and isClosed reports this flag rather than the LocalSocket's own state.
     */
    private boolean mIsClose;

    public LocalSocketAdapter() {
        mLocalSocket = sSocketCreator.createLocalSocket();
        mIsClose = false;
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        connectToLocalSocketServer(endpoint);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        // The timeout argument is not used; the connect runs with no timeout set by this adapter.
        connect(endpoint);
    }

    @Override
    public boolean isConnected() {
        return mLocalSocket.isConnected();
    }

    @Override
    public synchronized void close() throws IOException {
        mIsClose = true;
        mLocalSocket.close();
    }

    @Override
    public boolean isClosed() {
        return mIsClose;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return mLocalSocket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mLocalSocket.getInputStream();
    }

    private void connectToLocalSocketServer(SocketAddress endpoint) throws IOException {
        // Only an InetSocketAddress carries the host name used as the socket name, so any other
        // SocketAddress fails before the LocalSocket is touched.
        if (!(endpoint instanceof InetSocketAddress)) {
            throw new IOException("endpoint is not InetSocketAddress");
        }

        // The host name of the address is used as the name of the local socket
        InetSocketAddress inetSocketAddress = (InetSocketAddress)endpoint;
        String host = inetSocketAddress.getHostName();
        LocalSocketAddress localSocketAddress = sSocketCreator.createLocalSocketAddress(host);
        mLocalSocket.connect(localSocketAddress);
    }

    public interface ISocketCreator {
        LocalSocketAddress createLocalSocketAddress(String host);
        LocalSocket createLocalSocket();
    }
}
