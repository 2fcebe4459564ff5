// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. Holds the app's config-change listeners and remote-message
// callbacks with the executors they run on, and hands the listeners the config changes the device service
// reports.
package com.lanvilio.sdk.base;

import android.os.Bundle;

import com.lanvilio.sdk.base.utils.SDKUtil;
import com.lanvilio.sdk.config.YLConfigManager;
import com.lanvilio.sdk.device.YLDeviceManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class SDKCallbackImpl {
    private static SDKCallbackImpl sInstance;

    private final Map<YLConfigManager.ConfigChangedListener, SDKUtil.HandlerExecutor> configListeners = new LinkedHashMap<>();
    private final Map<YLDeviceManager.RemoteMessageCallback, SDKUtil.HandlerExecutor> remoteMessageCallbacks = new LinkedHashMap<>();

    private SDKCallbackImpl() {
    }

    public static synchronized SDKCallbackImpl getInstance() {
        if (sInstance == null) {
            sInstance = new SDKCallbackImpl();
        }
        return sInstance;
    }

    public synchronized void registerSDKCallback(YLConfigManager.ConfigChangedListener listener, SDKUtil.HandlerExecutor executor) {
        configListeners.put(listener, executor);
    }

    public synchronized void registerSDKCallback(YLDeviceManager.RemoteMessageCallback callback, SDKUtil.HandlerExecutor executor) {
        remoteMessageCallbacks.put(callback, executor);
    }

    public synchronized void unregisterSDKCallback(YLConfigManager.ConfigChangedListener listener) {
        configListeners.remove(listener);
    }

    public synchronized void unregisterSDKCallback(YLDeviceManager.RemoteMessageCallback callback) {
        remoteMessageCallbacks.remove(callback);
    }

    /** Hands each listener the changed entries among the keys it listens to. */
    void dispatchConfigChanged(Bundle changed) {
        Map<YLConfigManager.ConfigChangedListener, SDKUtil.HandlerExecutor> listeners;
        synchronized (this) {
            listeners = new LinkedHashMap<>(configListeners);
        }
        for (Map.Entry<YLConfigManager.ConfigChangedListener, SDKUtil.HandlerExecutor> entry : listeners.entrySet()) {
            final YLConfigManager.ConfigChangedListener listener = entry.getKey();
            final Bundle forListener = new Bundle();
            for (String key : changed.keySet()) {
                if (listener.mListeningKeyList.contains(key)) {
                    forListener.putAll(DeviceService.only(changed, key));
                }
            }
            if (!forListener.isEmpty()) {
                entry.getValue().execute(() -> listener.onConfigChanged(forListener));
            }
        }
    }
}
