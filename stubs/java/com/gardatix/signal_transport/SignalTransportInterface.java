// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The signal transport as the app uses it.
package com.gardatix.signal_transport;

import com.gardatix.cresstoreredis.CresStoreException;

import java.util.List;

public interface SignalTransportInterface {
    String getSignalTransportVersion();

    void sendSignal(String name, boolean value);

    void sendSignal(String name, int value);

    void pulseSignal(String name);

    String getCresStoreSignal(String name) throws CresStoreException;

    void registerSignalListener(List<String> names, SignalListenerInterface listener);
}
