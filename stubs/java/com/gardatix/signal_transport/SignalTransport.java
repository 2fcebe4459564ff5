// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The signal transport: it keeps the last value sent on each signal
// and the pulses sent, reports each change to the listeners registered for that signal (as the device reports
// the new state back), logs every signal under the tag "GardatixStandIn" (at info level when logging is on,
// else at debug level), and reads CresStore signals from the CresStore client.
package com.gardatix.signal_transport;

import android.util.Log;

import com.gardatix.cip.ConnectionMgrIplink;
import com.gardatix.cresstore.CresStoreClientInterface;
import com.gardatix.cresstoreredis.CresStoreException;
import com.gardatix.secure_storage.SecureStorageClientInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SignalTransport implements SignalTransportInterface {
    private static final String TAG = "GardatixStandIn";
    private static final String VERSION = "stand-in 1";

    private final SignalMappingProviderFromResource signalMappingProvider;
    private final ConnectionMgrIplink connectionMgrIplink;
    private final CresStoreClientInterface cresStoreClient;
    private final SecureStorageClientInterface secureStorageClient;

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Integer> pulses = new HashMap<>();
    private final Map<String, List<SignalListenerInterface>> listeners = new HashMap<>();
    private boolean logging;
    private boolean initialised;

    public SignalTransport(SignalMappingProviderFromResource signalMappingProvider, ConnectionMgrIplink connectionMgrIplink,
                           CresStoreClientInterface cresStoreClient, SecureStorageClientInterface secureStorageClient) {
        this.signalMappingProvider = signalMappingProvider;
        this.connectionMgrIplink = connectionMgrIplink;
        this.cresStoreClient = cresStoreClient;
        this.secureStorageClient = secureStorageClient;
    }

    public void enableLogging(boolean enable) {
        this.logging = enable;
    }

    public synchronized void init() throws IOException {
        if (signalMappingProvider == null || connectionMgrIplink == null || cresStoreClient == null) {
            throw new IOException("signal transport needs a signal mapping, a connection manager link and a CresStore client");
        }
        initialised = true;
        log("signal transport initialised for " + signalMappingProvider.packageName);
    }

    @Override
    public String getSignalTransportVersion() {
        return VERSION;
    }

    @Override
    public void sendSignal(String name, boolean value) {
        if (set(name, value)) {
            for (SignalListenerInterface listener : listenersOf(name)) {
                listener.handleBooleanSignalChange(name, value);
            }
        }
    }

    @Override
    public void sendSignal(String name, int value) {
        if (set(name, value)) {
            for (SignalListenerInterface listener : listenersOf(name)) {
                listener.handleIntegerSignalChange(name, value);
            }
        }
    }

    @Override
    public void pulseSignal(String name) {
        int count;
        synchronized (this) {
            count = pulses.containsKey(name) ? pulses.get(name) + 1 : 1;
            pulses.put(name, count);
        }
        log("pulse " + name + " (pulse " + count + ")");
        for (SignalListenerInterface listener : listenersOf(name)) {
            listener.handleBooleanSignalChange(name, true);
            listener.handleBooleanSignalChange(name, false);
        }
    }

    @Override
    public String getCresStoreSignal(String name) throws CresStoreException {
        String value = cresStoreClient.get(name);
        log("cresstore " + name + " = " + value);
        return value;
    }

    @Override
    public synchronized void registerSignalListener(List<String> names, SignalListenerInterface listener) {
        for (String name : names) {
            List<SignalListenerInterface> list = listeners.get(name);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(name, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
        log("listener registered for " + names);
    }

    /** Stores the value; true when it changed. */
    private boolean set(String name, Object value) {
        boolean changed;
        synchronized (this) {
            if (!initialised) {
                Log.w(TAG, "signal " + name + " sent before init");
            }
            changed = !values.containsKey(name) || !Objects.equals(values.get(name), value);
            values.put(name, value);
        }
        log("signal " + name + " = " + value + (changed ? "" : " (unchanged)"));
        return changed;
    }

    private synchronized List<SignalListenerInterface> listenersOf(String name) {
        List<SignalListenerInterface> list = listeners.get(name);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Every signal is logged: at info level with logging enabled, else at debug level. */
    private void log(String message) {
        if (logging) {
            Log.i(TAG, message);
        } else {
            Log.d(TAG, message);
        }
    }
}
