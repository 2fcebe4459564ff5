/*
 * Implements IBrowser on top of GeckoView. Every instance shares one GeckoRuntime, created lazily
 * from a config template that is filled in and written to app storage. The constructor sets up
 * gesture detection, opens a session and installs a built-in web extension. Its port carries JSON
 * messages from the page to WebCommunicationReceiver and also backs the outbound sender. Until the
 * extension connects, getWebCommunicationSender() returns null.
 */
package com.elrino.brightbooking.display.activities.views.webApp.setup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.WebCommunicationReceiver;
import com.elrino.brightbooking.display.activities.views.webApp.communication.send.WebCommunicationSender;
import com.elrino.brightbooking.display.activities.views.webApp.communication.send.browsers.GeckoCommunicationSender;
import com.elrino.brightbooking.display.special.SettingsGestureDetectorListener;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoRuntimeSettings;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;
import org.mozilla.geckoview.WebExtension;

public class BrowserGecko implements IBrowser {
    /**
     * Created on the first getRuntime() call and reused by every BrowserGecko after that.
     */
    private static GeckoRuntime instance;

    /**
     * On the first call it fills the placeholders in the asset template, writes the result to
     * storage and builds the runtime from that file path. Later calls ignore the context and
     * return the cached instance.
     */
    public static GeckoRuntime getRuntime(Context context) {
        if (instance == null) {
            String configContent = FileUtils.assetToString(context, "gecko/config.yaml");
            // Software WebRender is always enabled. Remote debugging is enabled only in debug
            // builds.
            configContent = configContent.replace("{gfx_webrender_software}", "true");
            configContent = configContent.replace("{devtools_debugger_remoteEnabled}", ContextUtils.inDebug(context) ? "true" : "false");

            String configDirPath = FileUtils.getStorageDirectoryPath(context) + "/mozilla/";
            // The directory must exist before stringToFile writes the config into it.
            FileUtils.createDirectories(new File(configDirPath), true);
            String configPath = configDirPath + "config.yaml";
            FileUtils.stringToFile(configPath, configContent);

            GeckoRuntimeSettings.Builder geckoRuntimeSettingsBuilder = new GeckoRuntimeSettings.Builder()
                .configFilePath(configPath)
                .javaScriptEnabled(true);

            // about:config and console output are turned on only in debug builds.
            if (ContextUtils.inDebug(context)) {
                geckoRuntimeSettingsBuilder
                    .aboutConfigEnabled(true)
                    .consoleOutput(true);
            }

            instance = GeckoRuntime.create(context, geckoRuntimeSettingsBuilder.build());
        }
        return instance;
    }

    protected Activity activity;
    private GeckoView geckoView;
    private SettingsGestureDetectorListener settingsGestureDetectorListener;
    private GestureDetectorCompat webViewGestureDetector;
    /**
     * Assigned only in onConnect, so it stays null until the extension connects and is replaced on
     * each new connection.
     */
    protected WebCommunicationSender sender;
    /**
     * Cleared in onDisconnect only when the dropped port is the current one, so a late disconnect
     * from an older port does not clear a newer one.
     */
    private WebExtension.Port extensionMessageBusPort;

    public BrowserGecko(Activity activity, GeckoView geckoView, WebCommunicationReceiver webCommunicationReceiver) {
        this.activity = activity;
        this.geckoView = geckoView;

        settingsGestureDetectorListener = new SettingsGestureDetectorListener(activity);
        webViewGestureDetector = new GestureDetectorCompat(activity, settingsGestureDetectorListener);

        // The detector sees every touch, but returning false leaves the touch unconsumed so
        // GeckoView still handles it.
        geckoView.setOnTouchListener((view, motionEvent) -> {
            webViewGestureDetector.onTouchEvent(motionEvent);
            return false;
        });

        // Returning true consumes long clicks, so the view's default long-press handling does not
        // run.
        geckoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        GeckoSession session = new GeckoSession();
        GeckoRuntime runtime = BrowserGecko.getRuntime(activity);

        final String id = "extension@elrino.com";
        final String EXTENSION_LOCATION = "resource://android/assets/gecko/messaging_bus/";

        // Runs when the extension opens a port to the app, and makes that port the active message
        // channel.
        WebExtension.MessageDelegate messageBusDelegate = new WebExtension.MessageDelegate() {

            @Override
            public void onConnect(WebExtension.Port port) {
                Log.d("brightbooking-web-comm", "Connection received");

                sender = new GeckoCommunicationSender(port);
                extensionMessageBusPort = port;
                extensionMessageBusPort.setDelegate(new WebExtension.PortDelegate() {
                    @Override
                    public void onPortMessage(Object message, WebExtension.Port port) {
                        try {
                            if (message instanceof JSONObject) {
                                JSONObject jSONObject = (JSONObject) message;
                                String method = jSONObject.getString("method");
                                // A missing "data" key, a JSON null or the string "null" gives
                                // null. A string value is parsed as JSON, and an object is used as
                                // it is. For example, {"method":"x","data":"{\"a\":1}"} passes
                                // data {"a":1}. A missing "method" throws JSONException, which the
                                // catch below prints.
                                JSONObject data = jSONObject.has("data") && jSONObject.get("data") != null && !jSONObject.get("data").toString().equals("null") ?
                                    (jSONObject.get("data") instanceof String ? new JSONObject(jSONObject.getString("data")) : jSONObject.getJSONObject("data")) : null;

                                webCommunicationReceiver.call(method, data);
                            } else {
                                Log.i("brightbooking-web-comm", "Received message, but it is not a JSONObject, so ignoring it");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDisconnect(WebExtension.Port port) {
                        Log.d("brightbooking-web-comm", "Connection dropped");
                        if (extensionMessageBusPort == port) {
                            extensionMessageBusPort = null;
                        }
                    }
                });
            }
        };

        // Installs the extension bundled in the app assets under the given id. The result arrives
        // asynchronously.
        GeckoResult<WebExtension> installTask = runtime.getWebExtensionController().ensureBuiltIn(EXTENSION_LOCATION, id);
        installTask.accept(extension -> {
            Log.i("brightbooking-web-comm", "Extension installed: " + extension);
            if (extension != null) {
                // Set the message delegate on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only connections made under the native app name "messaging_bus" reach
                        // this delegate.
                        session.getWebExtensionController().setMessageDelegate(extension, messageBusDelegate, "messaging_bus");
                    }
                });
            }
        }, e -> Log.e("brightbooking-web-comm", "Error registering WebExtension", e));

        // The session opens right away, without waiting for the extension install, so the message
        // delegate may be registered after the session is already open.
        session.open(runtime);
        this.geckoView.setSession(session);
    }

    @Override
    public void setVisible() {
        geckoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setInvisible() {
        geckoView.setVisibility(View.GONE);
    }

    @Override
    public void loadUrl(String url) {
        geckoView.getSession().loadUri(url);
    }

    /**
     * A no-op here, so the certificate setting has no effect in the Gecko browser.
     */
    @Override
    public void setDisableValidationOfCertificate(boolean disableValidationOfCertificate) {
    }

    @Override
    public void onDestroy() {
        // Only the session is closed. The static runtime stays alive for reuse by later instances.
        GeckoSession geckoSession = geckoView.getSession();
        if (geckoSession != null) {
            geckoSession.close();
        }
    }

    @Override
    public SettingsGestureDetectorListener getSettingsGestureDetectorListener() {
        return settingsGestureDetectorListener;
    }

    @Override
    public WebCommunicationSender getWebCommunicationSender() {
        return this.sender;
    }
}
