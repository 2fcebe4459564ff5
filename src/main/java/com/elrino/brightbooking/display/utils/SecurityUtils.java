package com.elrino.brightbooking.display.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    /**
     * HMAC-SHA512 of the pincode with the given key, as 128 lower case hex characters.
     */
    public static String encryptPincode(String pincode, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            return toHex(mac.doFinal(pincode.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Checks the file against an MD5 checksum given as hex (the same hash the IAdea update declares
     * as MD5). Case is ignored. A missing file, an empty hash or a read error gives false.
     */
    public static boolean validateFile(File file, String md5Hash) {
        if (file == null || !file.exists() || md5Hash == null || md5Hash.trim().isEmpty()) {
            Log.d("brightbooking-security", "Validating file failed: no file or no hash");
            return false;
        }

        try (InputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }

            String calculated = toHex(digest.digest());
            boolean valid = calculated.equalsIgnoreCase(md5Hash.trim());
            Log.d("brightbooking-security", "Validating file " + file.getPath() + ": " + calculated + " (expected " + md5Hash + ", " + (valid ? "valid" : "invalid") + ")");
            return valid;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return result.toString();
    }
}
