// Stand-in for the GeckoView browser engine (org.mozilla.geckoview), which no registry serves: a plain
// replacement so the app's code runs. A session keeps the runtime it is open on and the URI it loads; each
// page load connects a new port to each message delegate set on it (the extension connecting from the page),
// and closing the session disconnects them. Whoever plays the page takes the extension's end of a port.
package org.mozilla.geckoview;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeckoSession {
    private GeckoRuntime runtime;
    private String uri;
    private final SessionController webExtensionController = new SessionController();

    public void open(GeckoRuntime runtime) {
        this.runtime = runtime;
        Log.i(GeckoRuntime.TAG, "session opened");
    }

    public void loadUri(String uri) {
        this.uri = uri;
        Log.i(GeckoRuntime.TAG, "session loads " + uri + (runtime == null ? " (session not open)" : ""));
        if (runtime != null) {
            webExtensionController.reconnect();
        }
    }

    public void close() {
        webExtensionController.disconnectAll();
        Log.i(GeckoRuntime.TAG, "session closed (last URI " + uri + ")");
        runtime = null;
    }

    public SessionController getWebExtensionController() {
        return webExtensionController;
    }

    public class SessionController {
        private final Map<String, WebExtension.MessageDelegate> delegates = new LinkedHashMap<>();
        private final List<WebExtension.Port> ports = new ArrayList<>();

        public void setMessageDelegate(WebExtension extension, WebExtension.MessageDelegate delegate, String nativeApp) {
            delegates.put(nativeApp, delegate);
            Log.i(GeckoRuntime.TAG, "message delegate for " + nativeApp + " of " + extension);
            if (runtime != null && uri != null && delegate != null) {
                connect(nativeApp, delegate);
            }
        }

        /** The extension's end of the port connected for nativeApp, or null: its content script on the page posts there. */
        public WebExtension.Port extensionPort(String nativeApp) {
            for (WebExtension.Port port : ports) {
                if (port.name.equals(nativeApp)) {
                    return port.other;
                }
            }
            return null;
        }

        void reconnect() {
            disconnectAll();
            for (Map.Entry<String, WebExtension.MessageDelegate> entry : delegates.entrySet()) {
                if (entry.getValue() != null) {
                    connect(entry.getKey(), entry.getValue());
                }
            }
        }

        private void connect(String nativeApp, WebExtension.MessageDelegate delegate) {
            WebExtension.Port port = new WebExtension.Port(nativeApp);
            ports.add(port);
            delegate.onConnect(port);
        }

        void disconnectAll() {
            List<WebExtension.Port> open = new ArrayList<>(ports);
            ports.clear();
            for (WebExtension.Port port : open) {
                port.disconnect();
            }
        }
    }
}
