package com.elrino.brightbooking.display.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrino.brightbooking.display.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Connection kind for display (wireless, ethernet, other or not connected), followed by the
     * IPv4 address when one is known, e.g. "Connected (wireless) - 192.168.1.20".
     */
    public static String getConnectionText(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return context.getString(R.string.connected_not);
        }

        String text;
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                text = context.getString(R.string.connected_wireless);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                text = context.getString(R.string.connected_ethernet);
                break;
            default:
                text = context.getString(R.string.connected_unknown);
                break;
        }

        String ipAddress = getIpAddress(context);
        if (ipAddress != null) {
            text += " - " + ipAddress;
        }
        return text;
    }

    /**
     * First IPv4 address of an interface that is up and not the loopback, or null when there is
     * none.
     */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hardware address of the interface that carries the IPv4 address (see getIpAddress), else of
     * the first interface with one, as upper case hex bytes joined by colons. Null when no
     * interface reports one.
     */
    public static String getMacAddress(Context context) {
        try {
            String macFallback = null;
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isLoopback()) {
                    continue;
                }
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress == null || hardwareAddress.length == 0) {
                    continue;
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : hardwareAddress) {
                    if (mac.length() > 0) {
                        mac.append(':');
                    }
                    mac.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
                }

                if (networkInterface.isUp()) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            return mac.toString();
                        }
                    }
                }
                if (macFallback == null) {
                    macFallback = mac.toString();
                }
            }
            return macFallback;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns what a user typed as printer address into a base URL: "http://" is added when no
     * scheme is given, the port when one is given and the address has none, and a trailing "/".
     * For example ("192.168.1.5", "4010") gives "http://192.168.1.5:4010/" and ("192.168.1.6",
     * null) gives "http://192.168.1.6/". Null gives null.
     */
    public static String fixIpAddress(String address, String port) {
        if (address == null) {
            return null;
        }

        String result = address.trim();
        if (!result.contains("://")) {
            result = "http://" + result;
        }

        int hostStart = result.indexOf("://") + 3;
        int pathStart = result.indexOf('/', hostStart);
        String host = pathStart >= 0 ? result.substring(hostStart, pathStart) : result.substring(hostStart);
        String path = pathStart >= 0 ? result.substring(pathStart) : "/";

        if (port != null && !port.isEmpty() && !host.contains(":")) {
            host = host + ":" + port;
        }

        if (!path.endsWith("/")) {
            path = path + "/";
        }

        return result.substring(0, hostStart) + host + path;
    }

    /**
     * Dotted IPv4 netmask for a prefix length (0-32), e.g. 24 gives "255.255.255.0".
     */
    public static String getNetmaskByPrefixLength(int prefixLength) {
        long mask = (0xFFFFFFFFL << (32 - prefixLength)) & 0xFFFFFFFFL;
        return String.format(Locale.ROOT, "%d.%d.%d.%d",
                (mask >> 24) & 0xFF,
                (mask >> 16) & 0xFF,
                (mask >> 8) & 0xFF,
                mask & 0xFF);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }
}
