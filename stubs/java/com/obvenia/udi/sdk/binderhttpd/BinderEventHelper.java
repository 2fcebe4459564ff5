// Stand-in for the Obvenia UDI SDK's binder transport (com.obvenia.udi.sdk.binderhttpd), which no registry
// serves: a plain replacement so the app's code runs. Keeps the event registrations and the token; start()
// reports a connection when a server package serves the UDI host, and a failure otherwise.
package com.obvenia.udi.sdk.binderhttpd;

import android.util.Log;

import com.obvenia.sdk.httpd.binder.BinderSocketDns;
import com.obvenia.udi.sdk.IConnectCallback;
import com.obvenia.udi.sdk.IEventHandler;
import com.obvenia.udi.sdk.IEventHelper;
import com.obvenia.udi.sdk.UdiSdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BinderEventHelper implements IEventHelper {
    private static final String TAG = "ObveniaStandIn";

    private final BinderSocketDns dns;
    private final IConnectCallback callback;
    private final Map<IEventHandler, Set<String>> handlerMap = new HashMap<>();
    private String token;
    private boolean started;

    public BinderEventHelper(BinderSocketDns dns, IConnectCallback callback) {
        this.dns = dns;
        this.callback = callback;
    }

    @Override
    public void start() {
        String serverPackage = dns == null ? null : dns.getHostPackage(UdiSdk.HOST);
        started = serverPackage != null;
        Log.i(TAG, "event connection " + (started ? "to " + serverPackage : "failed: no server for " + UdiSdk.HOST));
        if (started) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public synchronized void registerEvents(Set<String> hosts, IEventHandler handler) {
        Set<String> events = handlerMap.get(handler);
        if (events == null) {
            events = new HashSet<>();
            handlerMap.put(handler, events);
        }
        events.addAll(hosts);
    }

    @Override
    public synchronized void unregisterEvents(Set<String> hosts, IEventHandler handler) {
        Set<String> events = handlerMap.get(handler);
        if (events != null) {
            events.removeAll(hosts);
            if (events.isEmpty()) {
                handlerMap.remove(handler);
            }
        }
    }

    @Override
    public synchronized void unregisterEvents(IEventHandler handler) {
        handlerMap.remove(handler);
    }

    @Override
    public synchronized Map<IEventHandler, Set<String>> getHandlerMap() {
        Map<IEventHandler, Set<String>> copy = new HashMap<>();
        for (Map.Entry<IEventHandler, Set<String>> entry : handlerMap.entrySet()) {
            copy.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        return copy;
    }

    @Override
    public synchronized void destroy() {
        handlerMap.clear();
        started = false;
        Log.i(TAG, "event connection closed");
    }
}
