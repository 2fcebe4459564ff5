/*
 * Implements the transport's listener callbacks purely as logging. Each typed signal callback
 * passes its name and value to one shared info-level line. Cache-state and interface-error
 * callbacks log in their own formats, the error at error level. No state is kept and no signal is
 * acted on.
 */
package com.elrino.brightbooking.display.device.gardatix;

import android.util.Log;

import com.gardatix.signal_transport.SignalListenerInterface;

public class GardatixSignalListener implements SignalListenerInterface {
    String TAG = "GardatixSignalListener";
    @Override
    public void handleIntegerSignalChange(String s, int value) {
        logJoin(s, value);
    }

    @Override
    public void handleStringSignalChange(String s, String value) {
        logJoin(s, value);
    }

    @Override
    public void handleBooleanSignalChange(String s, boolean value) {
        logJoin(s, value);
    }

    @Override
    public void handleHardkeySignalChange(String s, int value) {
        logJoin(s, value);
    }

    @Override
    public void handleCresstoreSignalChange(String s, String value) {
        logJoin(s, value);
    }

    @Override
    public void handleTransportCacheState(String name, boolean value) {
        Log.i(TAG, "handleTransportCacheState: " + name + " Value: " + value);
    }

    @Override
    public void handleDeviceInterfaceError(String s, String s1) {
        Log.e(TAG, "handleDeviceInterfaceError: " + s + " s1: " + s1);
    }

    /**
     * Takes Object so int and boolean values autobox and every typed callback shares one format,
     * e.g. "Name: DISPLAY_AUDIO_MEDIA_VOLUME Value: 40".
     */
    private void logJoin(String s, Object value) {
        Log.i(TAG,"Name: " + s + " Value: " + value);
    }

}
