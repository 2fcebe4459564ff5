// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The callbacks that report signal changes of the device.
package com.gardatix.signal_transport;

public interface SignalListenerInterface {
    void handleIntegerSignalChange(String name, int value);

    void handleStringSignalChange(String name, String value);

    void handleBooleanSignalChange(String name, boolean value);

    void handleHardkeySignalChange(String name, int value);

    void handleCresstoreSignalChange(String name, String value);

    void handleTransportCacheState(String name, boolean value);

    void handleDeviceInterfaceError(String name, String error);
}
