package com.lanvilio.sdk.config;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.config.ConfigResultCallbackWrapper;
import com.lanvilio.sdk.base.config.YLConfigResultCallback;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Top-level configuration Manager
 */
public class YLConfigManager extends BaseManager {
    private static YLConfigManager sInstance = null;

    private YLConfigManager() {

    }

    public static synchronized YLConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLConfigManager();
        }
        return sInstance;
    }

    /**
     * The Listener of config changed.
     */
    public static abstract class ConfigChangedListener {
        public List<String> mListeningKeyList = new ArrayList<>();

        public void onConfigChanged(Bundle configChanged) {

        }
    }

    /**
     * Set the configs of Bundle.
     *
     * @param bundle The config Bundle, format of key-value.
     * @return Returns the execution status of Bundle.
     */
    public Bundle setBundleConfig(Bundle bundle) {
        return setBundleConfig(bundle, 1);
    }

    /**
     * Set the configs of Bundle.
     *
     * @param bundle   The config Bundle, format of key-value.
     * @param location The location of config.
     * @return Returns the execution status of Bundle.
     * @see YLConfigSourceType
     */
    public Bundle setBundleConfig(Bundle bundle, @YLConfigSourceType int location) {
        try {
            return getService().setBundleConfig(bundle, location, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Set the config of simple data.
     *
     * @param bundle   The config Bundle, format of key-value.
     * @param location The location of config.
     * @return the simple data. Please see {@link YLConfigSourceType}.
     */
    private int setSimpleDataConfig(Bundle bundle, @YLConfigSourceType int location) {
        try {
            Bundle result = setBundleConfig(bundle, location);

            if (result == null) {
                return -1;
            }

            if (result.keySet().size() == 0) {
                return 0;
            }

            for (String key : result.keySet()) {
                return result.getInt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }


    /**
     * Set the configs of Bundle Asynchronously.
     *
     * @param bundle   The config Bundle, format of key-value.
     * @param location The location of config.
     * @param callback The callback of config. Please see {@link YLConfigResultCallback}.
     * @see YLConfigManager#setBundleConfigAsync(Bundle, int, YLConfigResultCallback)
     */
    public void setBundleConfigAsync(Bundle bundle, @YLConfigSourceType int location, YLConfigResultCallback callback) {
        try {
            ConfigResultCallbackWrapper wrapper = new ConfigResultCallbackWrapper(callback);
            getService().setBundleConfig(bundle, location, wrapper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bundle getBundleConfig(List list) {
        try {
            return getService().getBundleConfig(list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private <T> T getBundleConfig(String key, T defaultValue){
        List<String> list = new ArrayList<>();
        list.add(key);

        Bundle configResult =  getBundleConfig(list);
        if(configResult != null){
            for (String resultKey : configResult.keySet()) {
                return (T)configResult.get(resultKey);
            }
        }

        return defaultValue;
    }

    public void getBundleConfigAsync(List list, YLConfigResultCallback callback){
        try {
            ConfigResultCallbackWrapper wrapper = new ConfigResultCallbackWrapper(callback);
            getService().getBundleConfig(list, wrapper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the config of string data.
     *
     * @param key   The key of config.
     * @param value The value of config.
     * @return the simple data. Please see {@link YLConfigSourceType}.
     * @see YLConfigManager#setStringConfig(String, String, int)
     */
    public int setStringConfig(String key, String value) {
        return setStringConfig(key, value, 1);
    }

    /**
     * Set the config of string data.
     *
     * @param key      The key of config.
     * @param value    The value of config.
     * @param location The location of config.
     * @return the simple data. Please see {@link YLConfigSourceType}.
     */
    public int setStringConfig(String key, String value, @YLConfigSourceType int location) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return setSimpleDataConfig(bundle, location);
    }

    /**
     * Get the config of string data.
     *
     * @param key          The key of config.
     * @param defaultValue The default value, if there is no config in system .
     * @return Specifies the default value for configuration item.
     */
    public String getStringConfig(String key, String defaultValue) {
        return getBundleConfig(key, defaultValue);
    }

    /**
     * Set the config of integer data.
     *
     * @param key   The key of config.
     * @param value The value of config.
     * @return the simple data. Please see {@link YLConfigSourceType}.
     * @see YLConfigManager#setIntConfig(String, int, int)
     */
    public int setIntConfig(String key, int value) {
        return setIntConfig(key, value, 1);
    }

    /**
     * Set the config of integer data.
     *
     * @param key      The key of config.
     * @param value    The value of config.
     * @param location The location of config.
     * @return the simple data. Please see {@link YLConfigSourceType}.
     */
    public int setIntConfig(String key, int value, @YLConfigSourceType int location) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return setSimpleDataConfig(bundle, location);
    }

    /**
     * Get the config of integer data.
     *
     * @param key          The key of config.
     * @param defaultValue The default value, if there is no config in system .
     * @return Specifies the default value for configuration item.
     */
    public int getIntConfig(String key, int defaultValue) {
        return getBundleConfig(key, defaultValue);
    }

    /**
     * Set the config of bool data.
     *
     * @param key   The key of config.
     * @param value The value of config.
     * @return the simple data. Please see {@link YLConfigSourceType}.
     * @see YLConfigManager#setBooleanConfig(String, boolean, int)
     */
    public int setBooleanConfig(String key, boolean value) {
        return setBooleanConfig(key, value, 1);
    }

    /**
     * Set the config of bool data.
     *
     * @param key      The key of config.
     * @param value    The value of config.
     * @param location The location of config.
     * @return the simple data. Please see {@link YLConfigSourceType}.
     */
    public int setBooleanConfig(String key, boolean value, @YLConfigSourceType int location) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        return setSimpleDataConfig(bundle, location);
    }

    /**
     * Get the config of bool data.
     *
     * @param key          The key of config.
     * @param defaultValue The default value, if there is no config in system .
     * @return Specifies the default value for configuration item.
     */
    public boolean getBooleanConfig(String key, boolean defaultValue) {
        return getBundleConfig(key, defaultValue);
    }

    /**
     * Register for getting the Configuration change status.
     * the callback can be called on non-UI threads.
     * @param key      The key of config.
     * @param listener Listener ocnfiguration change status.
     * @param handler  see {@link Handler}
     * @see YLConfigManager#unregisterConfigChangedListener(ConfigChangedListener)
     */
    public void registerConfigChangedListener(String key, ConfigChangedListener listener, Handler handler) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException("The Listening Key must be not null!");
        }
        listener.mListeningKeyList.add(key);
        SDKCallbackImpl.getInstance().registerSDKCallback(listener, new SDKUtil.HandlerExecutor(handler));
    }

    /**
     * Register for getting the Configuration change status.
     * the callback can be called on non-UI threads.
     * @param keyList  The key of config.
     * @param listener Listener ocnfiguration change status.
     * @param handler  see {@link Handler}
     * @see YLConfigManager#unregisterConfigChangedListener(ConfigChangedListener)
     */
    public void registerConfigChangedListener(List<String> keyList, ConfigChangedListener listener, Handler handler) {
        if (keyList == null || keyList.isEmpty()) {
            throw new IllegalStateException("The Listening Key List must be not null!");
        }
        listener.mListeningKeyList.addAll(keyList);
        SDKCallbackImpl.getInstance().registerSDKCallback(listener, new SDKUtil.HandlerExecutor(handler));
    }

    /**
     * Unregister listening for configuration changes.
     *
     * @param listener see {@link ConfigChangedListener}
     * @see YLConfigManager#registerConfigChangedListener(String, ConfigChangedListener, Handler)
     */
    public void unregisterConfigChangedListener(ConfigChangedListener listener) {
        SDKCallbackImpl.getInstance().unregisterSDKCallback(listener);
    }

}
