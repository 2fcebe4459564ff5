// Stand-in for the Obvenia UDI SDK's binder transport (com.obvenia.sdk.httpd.binder), which no registry
// serves: a plain replacement so the app's code runs. Keeps which server package serves each host; a server is
// available when its package is installed, and its hosts resolve to loopback.
package com.obvenia.sdk.httpd.binder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

public class BinderSocketDns implements Dns {
    private static final String TAG = "ObveniaStandIn";
    private static final byte[] LOOPBACK = {127, 0, 0, 1};

    public interface IServerAvailableListener {
        void onServerAvailable(String host, String aPackage);
    }

    private final Context context;
    private final Map<String, String> hostPackages = new HashMap<>();

    public BinderSocketDns(Context context) {
        this.context = context;
    }

    public void addHostPackage(String host, String aPackage, IServerAvailableListener listener) {
        synchronized (hostPackages) {
            hostPackages.put(host, aPackage);
        }
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(aPackage, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        Log.i(TAG, "host " + host + " served by " + aPackage + (installed ? "" : " (not installed)"));
        if (installed && listener != null) {
            listener.onServerAvailable(host, aPackage);
        }
    }

    /** The server package of host, or null when no package serves it. */
    public String getHostPackage(String host) {
        synchronized (hostPackages) {
            return hostPackages.get(host);
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (getHostPackage(hostname) != null) {
            return Collections.singletonList(InetAddress.getByAddress(hostname, LOOPBACK));
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
