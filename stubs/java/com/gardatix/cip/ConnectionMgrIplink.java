// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The link to the device's connection manager: connect() opens a TCP
// connection to the given host and port (the SDK's callers pass 127.0.0.1) and keeps it, or logs that nothing
// answered.
package com.gardatix.cip;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectionMgrIplink {
    private static final String TAG = "GardatixStandIn";
    private static final int CONNECT_TIMEOUT_MS = 1000;

    private boolean registerDevice;
    private boolean initialised;
    private Socket socket;

    public void init(boolean registerDevice) {
        this.registerDevice = registerDevice;
        this.initialised = true;
    }

    public void connect(String host, int port) {
        if (!initialised) {
            Log.w(TAG, "iplink connect before init");
        }
        Socket candidate = new Socket();
        try {
            candidate.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            socket = candidate;
            Log.i(TAG, "iplink connected to " + host + ":" + port + " (register device " + registerDevice + ")");
        } catch (IOException e) {
            try {
                candidate.close();
            } catch (IOException ignored) {
            }
            Log.w(TAG, "iplink: no connection manager at " + host + ":" + port + " (" + e.getMessage() + ")");
        }
    }
}
