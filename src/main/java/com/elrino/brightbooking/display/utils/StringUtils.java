package com.elrino.brightbooking.display.utils;

import com.google.gson.Gson;

import java.util.Locale;

public class StringUtils {

    private static final Gson gson = new Gson();

    /**
     * Serializes with plain Gson, so @SerializedName names are used and null fields are left out.
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null for a null or empty string.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, classOfT);
    }

    /**
     * Brings an NFC id from a vendor broadcast into the form byteArrayToNfcId gives: upper case hex
     * bytes joined by colons. Separators (colon, space, dash) in the input are dropped first, so
     * "04a2b3", "04 A2 B3" and "04:a2:b3" all become "04:A2:B3". An odd number of digits gets a
     * leading zero. Null gives an empty string.
     */
    public static String nfcIdParsing(String nfcId) {
        if (nfcId == null) {
            return "";
        }

        String hex = nfcId.replaceAll("[\\s:\\-]", "").toUpperCase(Locale.ROOT);
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (result.length() > 0) {
                result.append(':');
            }
            result.append(hex, i, i + 2);
        }
        return result.toString();
    }

    /**
     * Tag id bytes as upper case hex joined by colons, e.g. {0x04, (byte) 0xA2} gives "04:A2".
     */
    public static String byteArrayToNfcId(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            if (result.length() > 0) {
                result.append(':');
            }
            result.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return result.toString();
    }
}
