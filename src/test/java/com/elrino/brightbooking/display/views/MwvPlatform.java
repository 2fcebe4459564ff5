package com.elrino.brightbooking.display.views;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrino.brightbooking.display.R;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.platform.PlatformServer;

/**
 * A display the platform stand-in activated as a MeetWorkVisit display with a profile, stored in the app's
 * preferences the way activation stores it (basic setup done, the token JSON, the tenant type), so a test
 * starts at StartActivity and goes straight on to MeetWorkVisitActivity.
 */
public final class MwvPlatform {
    private MwvPlatform() {
    }

    /** Activates a new code at the stand-in with the given profile and heartbeat fields; returns the code. */
    public static String activate(PlatformServer platform, int profile, String heartbeatJson) throws Exception {
        String code = call("GET", platform.url() + "api/devices/activation-code", null, null).replace("\"", "");
        call("POST", platform.url() + "admin/activate?code=" + code + "&tenantType=1&profile=" + profile, heartbeatJson, "application/json");
        String token = call("POST", platform.url() + "token", "username=" + code + "&password=&grant_type=password",
                "application/x-www-form-urlencoded");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit()
                .putBoolean(key(R.string.shared_preferences_basics), true)
                .putString(key(R.string.shared_preferences_activation_code), code)
                .putString(key(R.string.shared_preferences_token), token)
                .putInt(key(R.string.shared_preferences_tenant_type), 1)
                .commit();
        return code;
    }

    public static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String call(String method, String url, String body, String type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != 200) throw new IllegalStateException(method + " " + url + ": " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
