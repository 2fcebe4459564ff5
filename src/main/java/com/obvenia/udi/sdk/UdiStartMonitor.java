/*
 * Broadcast receiver that, once constructed, listens for the server start action and notifies
 * every statically registered listener.
 */
package com.obvenia.udi.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UdiStartMonitor extends BroadcastReceiver {

    private static final String ACTION_UDI_SERVER_START = "com.obvenia.udi.server.START";

    /**
     * Shared by all monitors; copy-on-write so listeners can be added or removed while a broadcast
     * is dispatched. Adding one listener twice makes it fire twice.
     */
    private static final List<IUdiStartListener> sListeners = new CopyOnWriteArrayList<>();

    public static void registerListener(IUdiStartListener listener) {
        sListeners.add(listener);
    }

    public static void unregisterListener(IUdiStartListener listener) {
        sListeners.remove(listener);
    }

    UdiStartMonitor(Context context) {
        final IntentFilter intentFilter = new IntentFilter(ACTION_UDI_SERVER_START);
        // Registers on the application context so the receiver is not tied to the lifetime of the
        // component that created it.
        context.getApplicationContext().registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (IUdiStartListener listener : sListeners) {
            listener.onUdiStart();
        }
    }

    public interface IUdiStartListener {
        void onUdiStart();
    }
}
