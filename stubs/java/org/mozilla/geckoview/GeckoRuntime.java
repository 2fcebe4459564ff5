// Stand-in for the GeckoView browser engine (org.mozilla.geckoview), which no registry serves: a plain
// replacement so the app's code runs. A runtime holds its settings and its web extension controller.
package org.mozilla.geckoview;

import android.content.Context;
import android.util.Log;

public class GeckoRuntime {
    static final String TAG = "GeckoStandIn";

    private final Context context;
    private final GeckoRuntimeSettings settings;
    private final WebExtensionController webExtensionController;

    private GeckoRuntime(Context context, GeckoRuntimeSettings settings) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.settings = settings;
        this.webExtensionController = new WebExtensionController(this.context);
    }

    public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
        Log.i(TAG, "runtime created with " + settings);
        return new GeckoRuntime(context, settings);
    }

    public WebExtensionController getWebExtensionController() {
        return webExtensionController;
    }
}
