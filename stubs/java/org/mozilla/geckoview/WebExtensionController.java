// Stand-in for the GeckoView browser engine (org.mozilla.geckoview), which no registry serves: a plain
// replacement so the app's code runs. Installs built-in extensions that the app ships in its assets.
package org.mozilla.geckoview;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class WebExtensionController {
    private static final String ASSETS_PREFIX = "resource://android/assets/";

    private final Context context;
    private final Map<String, WebExtension> installed = new HashMap<>();

    WebExtensionController(Context context) {
        this.context = context;
    }

    /**
     * Installs the extension found at location (an assets folder holding a manifest.json) under id,
     * or returns the one already installed under that id. The result fails when the location holds
     * no manifest.
     */
    public GeckoResult<WebExtension> ensureBuiltIn(String location, String id) {
        GeckoResult<WebExtension> result = new GeckoResult<>();
        WebExtension extension = installed.get(id);
        if (extension != null) {
            result.complete(extension);
            return result;
        }
        if (!location.startsWith(ASSETS_PREFIX)) {
            result.completeExceptionally(new IllegalArgumentException("not a built-in location: " + location));
            return result;
        }
        String folder = location.substring(ASSETS_PREFIX.length());
        String manifest = (folder.isEmpty() || folder.endsWith("/") ? folder : folder + "/") + "manifest.json";
        try (InputStream ignored = context.getAssets().open(manifest)) {
            extension = new WebExtension(id, location);
            installed.put(id, extension);
            Log.i(GeckoRuntime.TAG, "extension " + id + " installed from " + location);
            result.complete(extension);
        } catch (IOException e) {
            result.completeExceptionally(e);
        }
        return result;
    }
}
