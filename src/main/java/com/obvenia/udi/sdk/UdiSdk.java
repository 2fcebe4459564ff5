/*
 * Static entry point that forwards every SDK call to one UdiSdkEnvironment created when the class
 * loads. It adds the request header names, HOST and BASE_URL for building request URLs, the
 * binder-enable property names read by the environment, and a global debug flag. The synchronized
 * methods lock on the UdiSdk class, while the environment's own synchronized methods also lock the
 * environment instance.
 */
package com.obvenia.udi.sdk;

import android.content.Context;

import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

public class UdiSdk {

    public static final String TAG = "UdiSdk";

    public static final String HEADER_FIELD_TOKEN = "token";
    public static final String HEADER_FIELD_INVOKER = "invoker";

    /**
     * Built during class initialization, before any static method here can run.
     */
    private static final UdiSdkEnvironment sEnvironment = newUdiSdkEnvironment();

    public static final String HOST = "udi.obvenia.com";
    public static final String BASE_URL = "http://" + HOST;

    public static final String PROP_UDI_BINDER_ENABLE = "udi.httpd.binder.enable";
    public static final String PROP_UDI_BINDER_ENABLE_SELINUX = "persist.sys.udi.binder.enable";

    public static OkHttpClient.Builder newOkHttpClientBuilder() {
        return sEnvironment.newOkHttpClientBuilder();
    }

    public static void setDependentFactory(UdiSdkEnvironment.IDependentFactory dependentFactory) {
        sEnvironment.setDependentFactory(dependentFactory);
    }

    public static void setOkHttpClientBuilderInterceptor(IOkHttpClientBuilderInterceptor interceptor) {
        sEnvironment.setOkHttpClientBuilderInterceptor(interceptor);
    }

    public interface IOkHttpClientBuilderInterceptor {
        OkHttpClient.Builder adapt(OkHttpClient.Builder builder);
    }

    /**
     * Adds a missing leading slash: "events" and "/events" both give BASE_URL + "/events". A null
     * api throws NullPointerException.
     */
    public static String getFullUrl(String api) {
        if (!api.startsWith("/")) {
            return BASE_URL + "/" + api;
        }
        return BASE_URL + api;
    }

    private UdiSdk() {
    }

    public static void init(Context context, String token) {
        sEnvironment.init(context, token);
    }

    public static void init(Context context, String token, IConnectCallback connectCallback) {
        sEnvironment.init(context, token, connectCallback);
    }

    static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Stops the event connection and drops the binder DNS through the environment; a later init is
     * needed to rebuild the binder transport.
     */
    public static synchronized void destroy() {
        sEnvironment.destroy();
    }

    public static synchronized void unregisterEvents(IEventHandler handler) {
        sEnvironment.unregisterEvents(handler);
    }

    public static synchronized void unregisterEvents(List<String> hosts, IEventHandler handler) {
        sEnvironment.unregisterEvents(hosts, handler);
    }

    public static synchronized void unregisterEvents(Set<String> hosts, IEventHandler handler) {
        sEnvironment.unregisterEvents(hosts, handler);
    }

    public static synchronized void registerEvents(List<String> hosts, IEventHandler handler) {
        sEnvironment.registerEvents(hosts, handler);
    }

    public static synchronized void registerEvents(Set<String> hosts, IEventHandler handler) {
        sEnvironment.registerEvents(hosts, handler);
    }

    /**
     * Each call gives a new environment, separate from the one the static methods use.
     */
    public static UdiSdkEnvironment newUdiSdkEnvironment() {
        return new UdiSdkEnvironment();
    }

}
