/*
 * Opens and tears down one SignalR link to the platform, picking either the signalr4j hub client
 * or the newer core client from the answer of a version endpoint. initSignalRConnection builds one
 * of the two connections, wires its callbacks and forwards every "VisitorRegistrationAction"
 * message to the handler. closeSignalRConnection tears the link down on a background thread. Both
 * paths lock on this instance and share signalrInitialized, which turns init into a no-op until
 * close clears it. The callback classes in the handlers package call back into
 * markSignalRDotNetFrameworkConnectionConnected and closeSignalRConnection to drive that state.
 */
package com.elrino.brightbooking.display.special.signalr;

import android.preference.PreferenceManager;
import android.util.Log;

import com.github.signalr4j.client.hubs.HubProxy;
import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.views.visitorRegistration.VisitorRegistrationSignalRIncomingNotifications;
import com.elrino.brightbooking.display.api.IApiDefinitionSignalR;
import com.elrino.brightbooking.display.api.retrofit.RetrofitInterceptorPlatformAuthentication;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.common.SignalrConfig;
import com.elrino.brightbooking.display.common.SignalrData;
import com.elrino.brightbooking.display.common.SignalrEnvironment;
import com.elrino.brightbooking.display.common.Token;
import com.elrino.brightbooking.display.special.signalr.handlers.SignalRErrorCallBack;
import com.elrino.brightbooking.display.special.signalr.handlers.SignalRGenericEventHandler;
import com.elrino.brightbooking.display.special.signalr.handlers.SignalRIsConnectedEventHandler;
import com.elrino.brightbooking.display.special.signalr.handlers.SignalRLogger;
import com.elrino.brightbooking.display.special.signalr.handlers.SignalRMustDisconnectEventHandler;
import com.elrino.brightbooking.display.special.signalr.handlers.SignalRStateChangedCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.microsoft.signalr.TransportEnum;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class SignalRManager {

    /**
     * Receives the argument array of every VisitorRegistrationAction message, whichever connection
     * type delivered it.
     */
    private final VisitorRegistrationSignalRIncomingNotifications handler;

    /**
     * the hub connection that we use to communicate with platform (obsolete connection)
     */
    private com.github.signalr4j.client.hubs.HubConnection signalrHubConnectionDotNetFramework;

    /**
     * Proxy to the device hub of the obsolete connection
     */
    private HubProxy signalrHubProxy;

    /**
     * <code>true</code> if signalr is connected (obsolete implementation), otherwise <code>false</code>
     */
    private boolean signalrDotNetFrameworkIsConnected = false;

    /**
     * the hub connection that we use to communicate with platform (new connection)
     */
    private HubConnection signalrHubConnectionDotNetCore;

    /**
     * <code>true</code> if signalr connection has been initialized
     */
    private boolean signalrInitialized = false;

    /**
     * Creates an instance of this class
     *
     * @param handler - incoming events handler
     */
    public SignalRManager(VisitorRegistrationSignalRIncomingNotifications handler){
        this.handler = handler;
    }

    /**
     * When a framework connection exists, its flag is reported even if a core connection is also
     * set; otherwise the answer comes from the core connection's own state. This method takes no
     * lock.
     */
    public boolean isConnected() {
        if (signalrHubConnectionDotNetFramework != null) {
            return signalrDotNetFrameworkIsConnected;
        }

        // Reads the field once, so a concurrent close that nulls it on another thread cannot leave
        // a null between the check and the state query.
        HubConnection signalrHubConnectionDotNetCore = this.signalrHubConnectionDotNetCore;
        return signalrHubConnectionDotNetCore != null && signalrHubConnectionDotNetCore.getConnectionState() == HubConnectionState.CONNECTED;
    }

    /**
     * Initializes the SignalR connection
     */
    public void initSignalRConnection() {

        // Orders this method against close and the connected mark, and stops two concurrent
        // callers from each building a connection.
        synchronized (this) {

            // Only a connection whose start was requested sets this flag, so every early return
            // below leaves it false and a later call retries from scratch.
            if (signalrInitialized) {
                return;
            }

            Log.d("brightbooking-signalr", "Initializing connection");

            // This value is empty when no URL is stored; only the framework path and the 404
            // fallback read it.
            final String webApiUrl = PreferenceManager
                    .getDefaultSharedPreferences(MainApplication.getInstanceContext())
                    .getString(MainApplication.getInstanceContext().getString(R.string.shared_preferences_web_api_url), "");

            Token token = RetrofitInterceptorPlatformAuthentication.getToken(MainApplication.getInstanceContext());

            // Without a token neither connection can authenticate, so nothing is built.
            if (token == null) {

                Log.w("brightbooking-signalr", "Connection could not be initialized because could not get a fresh token, will try later again");
                return;
            }

            // API version will determine what SignalR API to use
            Call<SignalrData> getApiVersion = RetrofitWrapper
                    .CreateWithPlatformAuthenticationInterceptor()
                    .create(IApiDefinitionSignalR.class)
                    .getVersion();

            SignalrConfig signalrConfig = null;

            // try to get api version
            try {

                // Synchronous request on the calling thread while the lock is held; other init
                // callers, the close worker and the connected mark wait until it returns.
                Response<SignalrData> versionInformation = getApiVersion.execute();

                if (versionInformation.isSuccessful()) {

                    if (versionInformation.body() != null) {

                        // got version successfully, with no error and body 200
                        signalrConfig = versionInformation.body().data;
                    } else {

                        Log.w("brightbooking-signalr", "Requesting SignalR version failed with null body");
                        return;
                    }

                } else {

                    // For example, a 404 yields a config with environment DotNetFramework and
                    // connectionUri equal to webApiUrl, while a code such as 401 or 500 aborts and
                    // leaves the manager uninitialized.
                    if (versionInformation.code() == 404) {

                        // no 200 but endpoint was not found, which means we are pointing the old api, so use classic signalR

                        Log.w("brightbooking-signalr", "Requested signalrVersion but endpoint was not found, so using classic SignalR settings");

                        signalrConfig = new SignalrConfig();
                        signalrConfig.environment = SignalrEnvironment.DotNetFramework.ordinal();
                        signalrConfig.connectionUri = webApiUrl;
                    } else {

                        // no 200 and no 404
                        Log.w("brightbooking-signalr", "Requesting SignalR version failed with code:" + versionInformation.code() + ", body: " + versionInformation.errorBody());
                        return;
                    }
                }

            } catch (Exception e) {

                // A network or parsing failure also leaves signalrInitialized false, so the next
                // call tries again.
                Log.e("brightbooking-signalr", "Could not get version", e);
                return;
            }

            // requireNonNull holds here because every branch that reaches this switch has assigned
            // signalrConfig.
            switch (Objects.requireNonNull(signalrConfig).getEnvironment()) {
                case DotNetFramework:

                    // using .net framework
                        Log.d("brightbooking-signalr", "Initializing");

                        // The token travels as the access_token query value and stays fixed for
                        // the life of this connection, so a refreshed token needs a close and a
                        // new init.
                        signalrHubConnectionDotNetFramework = new com.github.signalr4j.client.hubs.HubConnection(
                                webApiUrl + "",
                                "access_token=" + token.AccessToken,
                                true, new SignalRLogger());

                        // we should be handling reconnects manually by creating a new connection
                        signalrHubConnectionDotNetFramework.setReconnectOnError(false);

                        // general actions
                        signalrHubConnectionDotNetFramework.error(new SignalRErrorCallBack(this));

                        signalrHubConnectionDotNetFramework.stateChanged(new SignalRStateChangedCallback());

                        // The connected callback sets signalrDotNetFrameworkIsConnected, which is
                        // what isConnected reports for this connection type; closed tears
                        // everything down so that init can run again.
                        signalrHubConnectionDotNetFramework.connected(new SignalRIsConnectedEventHandler(this, true, "connected"));
                        signalrHubConnectionDotNetFramework.closed(new SignalRMustDisconnectEventHandler(this, true, "disconnected"));
                        signalrHubConnectionDotNetFramework.connectionSlow(new SignalRGenericEventHandler(this, true, "slow connection detected"));

                        // handle reconnections (we will close and construct a new connection, therefore implicitly disabling server-side reconnects)
                        signalrHubConnectionDotNetFramework.reconnecting(new SignalRMustDisconnectEventHandler(this, false, "reconnecting..."));
                        signalrHubConnectionDotNetFramework.reconnected(new SignalRGenericEventHandler(this, true, "reconnected"));

                        // Subscriptions are made on this proxy before start, so incoming actions
                        // are bound as soon as the link is up.
                        signalrHubProxy = signalrHubConnectionDotNetFramework.createHubProxy("deviceHub");

                        // we are subscribing to the event when invoked by the server-side API
                        // this code will receive the message and then will parse it and run the corresponding activity handler
                        signalrHubProxy.subscribe("VisitorRegistrationAction").addReceivedHandler(handler);

                        // Reset before start so that isConnected stays false until the connected
                        // callback fires.
                        signalrDotNetFrameworkIsConnected = false;

                        signalrHubConnectionDotNetFramework.start();

                        // Set once start has been requested, not once the link is live;
                        // isConnected is the check for a live link.
                        signalrInitialized = true;

                        Log.d("brightbooking-signalr", "Initialized");
                        break;

                case DotNetCore:

                        // The token supplier always yields the token read at the start of this
                        // call. Skipping negotiation only works with the WebSockets transport, so
                        // both are set together.
                        signalrHubConnectionDotNetCore = HubConnectionBuilder
                                .create(Objects.requireNonNull(signalrConfig.connectionUri))
                                .withAccessTokenProvider(Single.defer(() -> Single.just(token.AccessToken)))
                                .shouldSkipNegotiate(true)
                                .withTransport(TransportEnum.WEBSOCKETS)
                                .setHttpClientBuilderCallback(builder -> RetrofitWrapper.applySslSocketFactory(MainApplication.getInstanceContext(), builder))
                                .build();

                        // Clearing the state here lets a later init build a fresh connection after
                        // the server or network closes the link; the error may be null on a normal
                        // close.
                        signalrHubConnectionDotNetCore.onClosed(e -> {

                            closeSignalRConnection();

                            Log.e("brightbooking-signalr", "SignalR Connection closed", e);
                        });

                        // we are subscribing to the event when invoked by the server-side API
                        // this code will receive the message and then will parse it and run the corresponding activity handler
                        signalrHubConnectionDotNetCore.on("VisitorRegistrationAction", (arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8) -> {
                            // The client binds handlers by fixed arity, so eight JsonElement slots
                            // are declared and at most eight arguments are forwarded.
                            try {

                                final JsonElement[] args = {arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8};

                                ArrayList<JsonElement> list = new ArrayList<>();
                                int i = 0;
                                while (i < 8) {
                                    // Stops at the first empty slot, so any arguments after a gap
                                    // are dropped. For example, a message with three arguments
                                    // fills arg1 to arg3 and leaves arg4 null, so the loop stops
                                    // at i = 3 and the handler gets an array of length 3.
                                    if (args[i] == null || args[i] instanceof JsonNull || args[i].toString().equals("null")) {
                                        break;
                                    }
                                    list.add(args[i]);
                                    i++;
                                }

                                JsonElement[] elements = new JsonElement[list.size()];
                                elements = list.toArray(elements);

                                // Exceptions from the handler are caught below, so they never
                                // reach the client's receive path.
                                this.handler.run(elements);
                            } catch (Exception e) {
                                Log.e("brightbooking-signalr", "Exception while processing received notification from platform (parsing)", e);
                            }
                        }, JsonElement.class, JsonElement.class, JsonElement.class, JsonElement.class, JsonElement.class, JsonElement.class, JsonElement.class, JsonElement.class);

                        signalrHubConnectionDotNetCore.start();

                        // As on the framework path, this only records that start was requested.
                        signalrInitialized = true;

                        Log.w("brightbooking-signalr", "Connection initialized, connection will be starting shortly");
                        break;
            }
        }
    }

    /**
     * Marks obsolete SignalR connection as connected
     */
    public void markSignalRDotNetFrameworkConnectionConnected() {
        // Called from the connected callback on a library thread; the lock orders it against init
        // and close.
        synchronized (this) {
            signalrDotNetFrameworkIsConnected = true;
        }
    }

    /**
     * Closes active SignalR connection
     */
    public void closeSignalRConnection() {
        // Teardown runs on a new thread, so the caller returns at once instead of waiting on the
        // lock or a blocking disconnect. That caller is often a connection callback.
        new Thread() {
            @Override
            public void run() {

                synchronized (SignalRManager.this) {
                    // if signalR is not initialized, then return
                    if (!signalrInitialized) {
                        return;
                    }

                    try {

                        // The proxy belongs to the framework connection and is dropped along with
                        // it.
                        if (signalrHubProxy != null) {
                            signalrHubProxy = null;
                        }

                        if (signalrHubConnectionDotNetFramework != null) {

                            signalrHubConnectionDotNetFramework.disconnect();

                            Log.d("brightbooking-signalr", "SignalR connection with .net framework backend disconnected");

                            signalrHubConnectionDotNetFramework = null;
                        }

                        if (signalrHubConnectionDotNetCore != null) {

                            signalrHubConnectionDotNetCore.close();

                            Log.d("brightbooking-signalr", "SignalR connection with .net core backend disconnected");

                            signalrHubConnectionDotNetCore = null;
                        }

                        // mark signalr as uninitialized
                        signalrInitialized = false;

                        // mark signalR .net framework as not connected
                        signalrDotNetFrameworkIsConnected = false;
                    } catch (Exception e) {

                        // If disconnect or close throws, the fields and both flags after that
                        // point keep their values, including signalrInitialized.
                        Log.d("brightbooking-signalr", "Failed to close SignalR connection because of error", e);
                    }
                }
            }
        }.start();
    }

}
