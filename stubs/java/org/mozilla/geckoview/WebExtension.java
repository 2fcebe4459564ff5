// Stand-in for the GeckoView browser engine (org.mozilla.geckoview), which no registry serves: a plain
// replacement so the app's code runs. An installed extension, the delegate that learns of its connections, and
// the port of a connection: its two ends, the app's and the extension's (its content script on the page), each hand
// what they post to the other end's delegate.
package org.mozilla.geckoview;

import android.util.Log;

public class WebExtension {
    final String id;
    final String location;

    WebExtension(String id, String location) {
        this.id = id;
        this.location = location;
    }

    public interface MessageDelegate {
        void onConnect(Port port);
    }

    public interface PortDelegate {
        void onPortMessage(Object message, Port port);

        void onDisconnect(Port port);
    }

    public static class Port {
        final String name;
        /** The other end: the extension's for the app's port, the app's for the extension's */
        final Port other;
        private final boolean extension;
        private PortDelegate delegate;
        private boolean disconnected;

        Port(String name) {
            this.name = name;
            this.other = new Port(this);
            this.extension = false;
        }

        private Port(Port app) {
            this.name = app.name;
            this.other = app;
            this.extension = true;
        }

        public void setDelegate(PortDelegate delegate) {
            this.delegate = delegate;
        }

        public void postMessage(Object message) {
            if (disconnected) {
                Log.w(GeckoRuntime.TAG, "port " + name + " is disconnected, message dropped: " + message);
                return;
            }
            Log.d(GeckoRuntime.TAG, "port " + name + " message to the " + (extension ? "app" : "extension") + ": " + message);
            if (other.delegate != null) {
                other.delegate.onPortMessage(message, other);
            }
        }

        void disconnect() {
            if (disconnected) {
                return;
            }
            disconnected = true;
            other.disconnected = true;
            if (delegate != null) {
                delegate.onDisconnect(this);
            }
        }
    }

    @Override
    public String toString() {
        return "WebExtension{id=" + id + ", location=" + location + "}";
    }
}
