/*
 * Reads Android system properties through reflection on the hidden SystemProperties class, with a
 * boolean variant built on the string lookup.
 */
package com.obvenia.udi.sdk;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {

    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String TAG = "SystemPropertiesUtils";

    @SuppressWarnings({"unchecked", "TryWithIdenticalCatches"})
    static String get(String key, String defaultValue) {
        String value = null;
        try {
            Class<?> cls = Class.forName(SYSTEM_PROPERTIES);
            Method method = cls.getMethod("get", String.class, String.class);
            // get is static, so the receiver argument is ignored; on any reflection or invocation
            // failure the error is logged and null is returned.
            value = (String) method.invoke(cls, key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "get " + key + "failed", e);
        }
        return value;
    }

    static boolean getBoolean(String key, boolean defaultValue) {
        String strValue = get(key, String.valueOf(defaultValue));
        // A failed lookup gives defaultValue.
        if (strValue == null) {
            return defaultValue;
        } else {
            // Boolean.valueOf is true only for "true" ignoring case, so any other value, such as
            // "1", gives false.
            return Boolean.valueOf(strValue);
        }
    }


}
