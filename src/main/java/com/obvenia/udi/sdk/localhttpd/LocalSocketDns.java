package com.obvenia.udi.sdk.localhttpd;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves every name to loopback but keeps the name, which the socket adapter later reads back as
 * the local socket name.
 */
public class LocalSocketDns implements Dns {

    private static final byte[] LOCAL_IP = { 127, 0, 0, 1 };

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Collections.singletonList(InetAddress.getByAddress(hostname, LOCAL_IP));
    }
}
