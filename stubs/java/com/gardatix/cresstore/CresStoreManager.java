// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The device's key-value store, held in memory. init() loads the
// entries of the JSON object in the file named by the system property "stubs.gardatix.cresstore", if a run
// sets it; subscribe needs an initialised store and a JSON filter; get answers from the entries.
package com.gardatix.cresstore;

import android.util.Log;

import com.gardatix.cresstoreredis.CresStoreException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CresStoreManager implements CresStoreClientInterface {
    private static final String CONTENT_PROPERTY = "stubs.gardatix.cresstore";
    private static final String TAG = "GardatixStandIn";

    private final Map<String, String> entries = new HashMap<>();
    private final List<String> subscriptions = new ArrayList<>();
    private boolean initialised;

    @Override
    public synchronized void init() {
        initialised = true;
        String path = System.getProperty(CONTENT_PROPERTY);
        if (path == null || path.isEmpty()) {
            return;
        }
        try {
            JSONObject content = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            Iterator<String> keys = content.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                entries.put(key, String.valueOf(content.get(key)));
            }
            Log.i(TAG, "cresstore loaded " + entries.size() + " entries from " + path);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cresstore content " + path + " not loaded", e);
        }
    }

    @Override
    public synchronized void subscribe(String filter) throws CresStoreException {
        if (!initialised) {
            throw new CresStoreException("cresstore not initialised");
        }
        try {
            new JSONObject(filter);
        } catch (JSONException e) {
            throw new CresStoreException("filter is not a JSON object: " + filter);
        }
        subscriptions.add(filter);
    }

    @Override
    public synchronized String get(String key) throws CresStoreException {
        String value = entries.get(key);
        if (value == null) {
            throw new CresStoreException("no value for " + key);
        }
        return value;
    }
}
