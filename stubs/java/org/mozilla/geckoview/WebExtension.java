// Stand-in for the GeckoView browser engine (org.mozilla.geckoview), which no registry serves: a plain
// replacement so the app's code runs. An installed extension, the delegate that learns of its connections, and
// the port of a connection, which hands each posted message to its delegate.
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
        private PortDelegate delegate;
        private boolean disconnected;

        Port(String name) {
            this.name = name;
        }

        public void setDelegate(PortDelegate delegate) {
            this.delegate = delegate;
        }

        public void postMessage(Object message) {
            if (disconnected) {
                Log.w(GeckoRuntime.TAG, "port " + name + " is disconnected, message dropped: " + message);
                return;
            }
            Log.d(GeckoRuntime.TAG, "port " + name + " message: " + message);
            if (delegate != null) {
                delegate.onPortMessage(message, this);
            }
        }

        void disconnect() {
            if (disconnected) {
                return;
            }
            disconnected = true;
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
