/*
 * Holds the SDK state behind the static facade: the token, the calling package, and whether
 * requests go over the binder transport or a local socket. init must run first: it checks that a
 * server package is installed, picks the transport and reports start-up through the connect
 * callback. Client builders from newOkHttpClientBuilder carry TokenInterceptor, which stamps the
 * token and invoker headers on each request. Event subscriptions made before the event connection
 * succeeds are buffered in mDelayToRegister and flushed on success; after a disconnect the old
 * helper's handler map is replayed into a fresh connection.
 */
package com.obvenia.udi.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.obvenia.sdk.httpd.binder.BinderSocketDns;
import com.obvenia.udi.sdk.binderhttpd.BinderEventHelper;
import com.obvenia.udi.sdk.binderhttpd.BinderHttpdInterceptor;
import com.obvenia.udi.sdk.binderhttpd.FixLastArrayList;
import com.obvenia.udi.sdk.localhttpd.LocalSocketDns;
import com.obvenia.udi.sdk.localhttpd.LocalSocketEventHelper;
import com.obvenia.udi.sdk.localhttpd.LocalSocketFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UdiSdkEnvironment {

    private static final String PACKAGE_UDI_NO_OPENSDK = "com.obvenia.udi.server";

    /**
     * Built once in init by mDependentFactory when the binder transport is in use; destroy clears
     * it so the next init builds a new one.
     */
    private BinderSocketDns mBinderSocketDns;

    private static final String PACKAGE_UDI_OPENSDK = "com.seewo.mcuservice";

    public static final String TAG = "UdiSdk";

    /**
     * Host subscriptions per handler that wait for the event connection; used only while
     * mSseConnectCreate is false.
     */
    private Map<IEventHandler, Set<String>> mDelayToRegister = new HashMap<>();

    private String mToken;

    private String mPackage;

    private IConnectCallback mSseConnectCallback;

    /**
     * True between the helper's onSuccess and its disconnect or destroy; decides whether register
     * calls go to the helper or into mDelayToRegister.
     */
    private boolean mSseConnectCreate = false;

    private IEventHelper mEventHelper;

    private UdiStartMonitor mUdiStartMonitor;

    public OkHttpClient.Builder newOkHttpClientBuilder() {
        // Only logs: the builder is still returned, and without a token TokenInterceptor leaves
        // requests unchanged.
        if (mToken == null) {
            Log.e(TAG, "a request was called before udi init, and this request call failed");
        }

        // mIsSupportBinderHttpd is set by init, so before init this takes the local socket path.
        boolean supportBinderHttpd = mIsSupportBinderHttpd;
        if (supportBinderHttpd) {
            return newBinderClientBuilder();
        } else {
            return newLocalSocketClientBuilder();
        }
    }

    /**
     * Routes connections through LocalSocketFactory and LocalSocketDns; the caller's adapter, if
     * set, gets the builder last and may return a different one.
     */
    public OkHttpClient.Builder newLocalSocketClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .socketFactory(new LocalSocketFactory())
                .dns(new LocalSocketDns())
                .addInterceptor(new TokenInterceptor());
        final UdiSdk.IOkHttpClientBuilderInterceptor interceptor = this.mInterceptor;
        if (interceptor != null) {
            builder = interceptor.adapt(builder);
        }
        return builder;
    }

    private OkHttpClient.Builder newBinderClientBuilder() {
        // TokenInterceptor must be added first, because replaceBinderHttpdInterceptorList finds
        // the application interceptor list by that first element.
        OkHttpClient.Builder builder  = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new BinderHttpdInterceptor(mBinderSocketDns));
        // Runs before the caller's adapter, so interceptors the adapter adds go into the replaced
        // list; if reflection fails the original list is kept and only a log is written.
        try {
            replaceBinderHttpdInterceptorList(builder);
        } catch (Exception e) {
            Log.e(TAG, "replaceBinderHttpdInterceptorList failed", e);
        }
        final UdiSdk.IOkHttpClientBuilderInterceptor interceptor = mInterceptor;
        if (interceptor != null) {
            builder = interceptor.adapt(builder);
        }
        return  builder;
    }

    /**
     * Scans each declared field of the builder, and for each List whose first element is a
     * TokenInterceptor swaps in a FixLastArrayList holding the same interceptors in the same order
     * via addToLast. Lists that are null, empty or start with another type, such as the still
     * empty network interceptor list here, are left alone.
     */
    private static void replaceBinderHttpdInterceptorList(OkHttpClient.Builder builder) throws IllegalAccessException {
        Field[] declaredFields = builder.getClass().getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            declaredFields[i].setAccessible(true);
            if (declaredFields[i].get(builder) instanceof List) {
                //noinspection unchecked
                List<Interceptor> interceptors = (List<Interceptor>) declaredFields[i].get(builder);
                if (interceptors != null && !interceptors.isEmpty() && interceptors.get(0) instanceof TokenInterceptor) {
                    final FixLastArrayList<Interceptor> fixedList = new FixLastArrayList<>();
                    declaredFields[i].set(builder, fixedList);
                    for (Interceptor interceptor : interceptors) {
                        fixedList.addToLast(interceptor);
                    }
                }
            }
        }
    }

    /**
     * Reads mToken and mPackage at request time, so a later init changes the headers of clients
     * already built.
     */
    class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // An invoker header set by the caller wins; otherwise the calling app's package from
            // init is used.
            String invoker = request.header(UdiSdk.HEADER_FIELD_INVOKER);
            if (invoker == null) {
                invoker = mPackage;
            }

            // With no token the request passes unchanged, invoker included. addHeader appends the
            // token even if a token header exists, while header replaces any invoker value.
            if (mToken != null) {
                request = request.newBuilder()
                        .addHeader(UdiSdk.HEADER_FIELD_TOKEN, mToken)
                        .header(UdiSdk.HEADER_FIELD_INVOKER, invoker)
                        .build();
            }
            return chain.proceed(request);


        }
    }

    UdiSdkEnvironment() {

    }


    private UdiSdk.IOkHttpClientBuilderInterceptor mInterceptor;
    /**
     * Replaceable through setDependentFactory; it is consulted only in init, and only while the
     * binder DNS is still null.
     */
    private IDependentFactory mDependentFactory = new DefaultDependentFactory();

    /**
     * Recomputed by each init that finds a server package; an init that finds none keeps the
     * previous value.
     */
    private boolean mIsSupportBinderHttpd;

    public void setOkHttpClientBuilderInterceptor(UdiSdk.IOkHttpClientBuilderInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public interface IDependentFactory {
        BinderSocketDns buildBinderSocketDns(Context context);
    }

    private static class DefaultDependentFactory implements IDependentFactory {

        @Override
        public BinderSocketDns buildBinderSocketDns(Context context) {
            return new BinderSocketDns(context.getApplicationContext());
        }
    }

    public void setDependentFactory(IDependentFactory dependentFactory) {
        mDependentFactory = dependentFactory;
    }

    public void init(Context context, String token) {
        init(context, token, null);
    }

    /**
     * Returns false for a null or empty name and when the package manager reports the package
     * missing.
     */
    private boolean isAppInstalled(Context context, String appPackageName) {
        PackageInfo pi = null;
        if (appPackageName != null && !appPackageName.isEmpty()) {
            try {
                pi = context.getPackageManager().getPackageInfo(appPackageName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {}
        }

        return pi != null;
    }


    public void init(Context context, String token, final IConnectCallback sseconnectCallback) {

        Log.d(TAG, "start udi client sdk init");
        // Token, package and callback are stored before the install check, so they are kept even
        // when init then fails.
        mToken = token;
        mPackage = context.getPackageName();
        mSseConnectCallback = sseconnectCallback;

        boolean isOpenSdk = isAppInstalled(context, PACKAGE_UDI_OPENSDK);
        boolean isNormalApp = isAppInstalled(context, PACKAGE_UDI_NO_OPENSDK);

        // With neither server package installed only onFailed is reported; transport, DNS and
        // start monitor stay as they were.
        if (!isOpenSdk && !isNormalApp) {
            Log.d(TAG, "com.seewo.mcuservice and com.obvenia.udi.server init failed");
            if (sseconnectCallback != null) {
                sseconnectCallback.onFailed();
            }
            return;
        }

        mIsSupportBinderHttpd = isUdiSupportBinderHttpd();

        // The DNS is built only once; a repeated init with binder support and an existing DNS
        // falls to the else branch and reports success at once.
        if (mIsSupportBinderHttpd && mBinderSocketDns == null) {
            mBinderSocketDns = mDependentFactory.buildBinderSocketDns(context.getApplicationContext());

            // A null listener is passed when no callback was given. Otherwise the first
            // onServerAvailable reports success once, guarded by mSuccess, which the event
            // connection's onSuccess also sets.
            BinderSocketDns.IServerAvailableListener listener = null;
            if (sseconnectCallback != null) {
                listener = new BinderSocketDns.IServerAvailableListener() {
                    @Override
                    public void onServerAvailable(String host, String aPackage) {
                        if (!mSuccess) {
                            mSuccess = true;
                            sseconnectCallback.onSuccess();
                        }
                    }
                };
            }
            // If both packages are installed, PACKAGE_UDI_NO_OPENSDK is the one mapped to
            // UdiSdk.HOST.
            if (isNormalApp) {
                mBinderSocketDns.addHostPackage(UdiSdk.HOST, PACKAGE_UDI_NO_OPENSDK, listener);
            } else if (isOpenSdk) {
                mBinderSocketDns.addHostPackage(UdiSdk.HOST, PACKAGE_UDI_OPENSDK, listener);
            }
        } else {
            // On this path no availability signal is awaited, so success is reported right away.
            mSuccess = true;
            if (sseconnectCallback != null) {
                sseconnectCallback.onSuccess();
            }
        }


        // Created once per environment; its constructor registers it as a broadcast receiver.
        if (mUdiStartMonitor == null) {
            mUdiStartMonitor = new UdiStartMonitor(context);
        }
    }


    /**
     * The binder transport is chosen when either system property reads true or a system service
     * named UdiSdk.HOST is found; checks run in that order and stop at the first hit.
     */
    private boolean isUdiSupportBinderHttpd() {
        if (SystemPropertiesUtils.getBoolean(UdiSdk.PROP_UDI_BINDER_ENABLE, false)) {
            return true;
        }

        if (SystemPropertiesUtils.getBoolean(UdiSdk.PROP_UDI_BINDER_ENABLE_SELINUX, false)) {
            return true;
        }

        if (getSystemServer(UdiSdk.HOST) != null) {
            return true;
        }

        return false;
    }

    /**
     * 通过反射获取服务与binder的映射关系SystemServer
     * @param serviceName servicName
     * @return IBinder
     */
    private IBinder getSystemServer(String serviceName){
        try {
            Class cs = Class.forName("android.os.ServiceManager");
            Method method = cs.getMethod("getService",String.class);
            // getService is static, so null is passed as the receiver; any failure is logged and
            // treated as no service.
            return (IBinder)method.invoke(null,serviceName);
        } catch (Exception e) {
            Log.d(TAG,"getService failed",e);
            return null;
        }

    }

    /**
     * Set once start-up success has been reported to the init callback, so the binder listener,
     * the local socket path and the event connection report it at most once until destroy or a
     * disconnect resets it.
     */
    private boolean mSuccess = false;

    /**
     * Stops the event helper if one exists and drops the binder DNS so the next init rebuilds it;
     * buffered subscriptions in mDelayToRegister are kept.
     */
    public synchronized void destroy() {
        if (mEventHelper != null) {
            mEventHelper.destroy();
            mEventHelper = null;

            mSseConnectCreate = false;
        }
        mBinderSocketDns = null;
        mSuccess = false;
    }

    public synchronized void unregisterEvents(IEventHandler handler) {
        Log.d(TAG, "unregisterEvents all event for " + handler);
        // Each register or unregister call first obtains the helper, which creates and starts the
        // event connection if none exists.
        IEventHelper helper = getEventHelper();
        if (mSseConnectCreate) {
            // 已经建立了sse连接时候,直接进行反注册操作
            helper.unregisterEvents(handler);
        } else {
            // 先尝试延迟注册
            getEventsForHandler(handler).clear();
        }
    }

    /**
     * Duplicates in the list collapse when copied into a set; a null list throws
     * NullPointerException.
     */
    public synchronized void unregisterEvents(List<String> hosts, IEventHandler handler) {
        unregisterEvents(new HashSet<>(hosts), handler);
    }

    public synchronized void unregisterEvents(Set<String> hosts, IEventHandler handler) {
        // A null hosts set throws NullPointerException here, before anything changes.
        for (String host : hosts) {
            Log.d(TAG, "unregister  " + host + " for " + handler);
        }
        IEventHelper helper = getEventHelper();
        if (mSseConnectCreate) {
            // 已经建立了sse连接时候,直接进行反注册操作
            helper.unregisterEvents(hosts, handler);
        } else {
            // 先尝试延迟注册
            getEventsForHandler(handler).removeAll(hosts);
        }
    }


    public synchronized void registerEvents(List<String> hosts, IEventHandler handler) {
        registerEvents(new HashSet<>(hosts), handler);
    }

    public synchronized void registerEvents(Set<String> hosts, IEventHandler handler) {

        // A null handler is logged with a stack trace and ignored; no helper is created.
        if (handler == null) {
            Log.e(TAG, "can not register null handler for events!", new Exception());
            return;
        }

        for (String host : hosts) {
            Log.d(TAG, "register  " + host + " for " + handler);
        }
        IEventHelper helper = getEventHelper();
        // Buffered hosts accumulate per handler: registering {a} and then {a, b} leaves {a, b}
        // pending.
        if (mSseConnectCreate) {
            // 已经建立了sse连接时候,直接进行注册操作
            helper.registerEvents(hosts, handler);
        } else {
            // 先尝试延迟注册
            getEventsForHandler(handler).addAll(hosts);
        }
    }


    /**
     * Returns the current helper with its token refreshed from mToken, or builds one for the
     * chosen transport, starts it and sets the token. The callback it installs drives
     * mSseConnectCreate, mSuccess and the replay after a disconnect.
     */
    private synchronized IEventHelper getEventHelper() {
        if (mEventHelper != null) {
            mEventHelper.setToken(mToken);
            return mEventHelper;
        }

        final IConnectCallback callback = new IConnectCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "sse connect onSuccess");
                // Flushes buffered subscriptions before reporting success, and reports success
                // only if no earlier path did.
                onSseConnectCreate();
                if (!mSuccess && mSseConnectCallback != null) {
                    mSuccess = true;
                    mSseConnectCallback.onSuccess();
                }

            }

            @Override
            public void onFailed() {
                // Not guarded by mSuccess, so each failure is forwarded.
                Log.d(TAG, "sse connect onFailed");
                if (mSseConnectCallback != null) {
                    mSseConnectCallback.onFailed();
                }
            }

            @Override
            public void onDisconnect(Exception e) {
                Log.e(TAG, "sse connect onDisconnect", e);
                // Handlers and hosts are read from the old helper before it is dropped, so they
                // can be replayed.
                Map<IEventHandler, Set<String>> handlerMap = mEventHelper.getHandlerMap();
                mEventHelper = null;
                mSseConnectCreate = false;

                if (mSseConnectCallback != null) {
                    mSseConnectCallback.onDisconnect(e);
                }

                // Reset before the replay, so the next connection's onSuccess reaches the caller
                // again.
                mSuccess = false;
                // Each replayed registerEvents call finds no helper, builds and starts a new one,
                // and, because mSseConnectCreate is now false, buffers the hosts until that
                // connection's onSuccess flushes them.
                reconnectSse(handlerMap);
            }
        };

        // Uses the binder DNS built in init.
        if (mIsSupportBinderHttpd) {
            mEventHelper = new BinderEventHelper(mBinderSocketDns,callback);
            mEventHelper.start();
        } else {
            mEventHelper = new LocalSocketEventHelper(callback);
            mEventHelper.start();
        }
        mEventHelper.setToken(mToken);
        return mEventHelper;
    }

    /**
     * Creates an empty set for an unseen handler, so the unregister paths can leave empty entries,
     * which onSseConnectCreate skips.
     */
    private Set<String> getEventsForHandler(IEventHandler handler) {
        if (!mDelayToRegister.containsKey(handler)) {
            mDelayToRegister.put(handler, new HashSet<String>());
        }
        return mDelayToRegister.get(handler);
    }

    /**
     * Re-registers each handler with its hosts through registerEvents.
     */
    private synchronized void reconnectSse(Map<IEventHandler, Set<String>> unSupportList) {

        for (Map.Entry<IEventHandler, Set<String>> entry : unSupportList.entrySet()) {
            registerEvents(entry.getValue(), entry.getKey());
        }
    }

    private synchronized void onSseConnectCreate() {
        // Set first so register calls after this point go straight to the helper instead of into
        // the map being flushed.
        mSseConnectCreate = true;
        for (Map.Entry<IEventHandler, Set<String>> entry : mDelayToRegister.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                // getEventHelper returns the existing helper here and refreshes its token.
                getEventHelper().registerEvents(entry.getValue(), entry.getKey());
            }
        }
        // Cleared after the flush so buffered hosts are not sent twice.
        mDelayToRegister.clear();
    }
}
