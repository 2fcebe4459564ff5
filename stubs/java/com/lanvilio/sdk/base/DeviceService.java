// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The device's system service that the managers call. It runs no
// device action: it keeps the state the calls set (screen and display power, sleep timeout, config entries,
// paired clients, lights, timezone, installed and upgrade packages, reboots), answers queries from that state
// or from this machine (network address, load, memory, temperature), and records every action in an event list
// that is logged under the tag "LanvilioStandIn" and written out by exportSystemLog. The capabilities it
// reports are those it stands in for, or the comma-separated list in the system property
// "stubs.lanvilio.capabilities".
package com.lanvilio.sdk.base;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lanvilio.sdk.base.config.ConfigResultCallbackWrapper;
import com.lanvilio.sdk.base.device.YLDeviceInformation;
import com.lanvilio.sdk.base.device.YLPairedDevice;
import com.lanvilio.sdk.base.light.YLLightDevice;
import com.lanvilio.sdk.base.light.YLLightParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DeviceService {
    private static final String CAPABILITIES_PROPERTY = "stubs.lanvilio.capabilities";

    private static final String TAG = "LanvilioStandIn";
    private static final int RESULT_FAILED = 0;
    private static final int RESULT_SUCCESS = 1;
    private static final int ERROR_FAILED = 1;

    private static DeviceService sInstance;

    private final List<String> events = new ArrayList<>();
    private final Set<String> capabilities = new LinkedHashSet<>();
    private final Bundle config = new Bundle();
    private final List<YLPairedDevice> pairedDevices = new ArrayList<>();
    private final List<YLLightDevice> lightDevices = new ArrayList<>();
    private final Map<YLLightDevice, String> lightStates = new HashMap<>();
    private final Map<Integer, Integer> displayPowerModes = new HashMap<>();
    private final Map<Integer, Boolean> screenStates = new HashMap<>();
    private final List<String> installedPackages = new ArrayList<>();
    private int upgradeFirmwareResult = RESULT_FAILED;
    private int sleepTimeout;
    private String timezone = TimeZone.getDefault().getID();
    private long systemTimeOffset;
    private boolean keyguardShown;
    private int reboots;

    private DeviceService() {
        String configured = System.getProperty(CAPABILITIES_PROPERTY);
        if (configured != null) {
            for (String capability : configured.split(",")) {
                if (!capability.trim().isEmpty()) {
                    capabilities.add(capability.trim());
                }
            }
        } else {
            capabilities.add("device.display_power_mode");
            capabilities.add("light.control");
        }
        lightDevices.add(new YLLightDevice(0, YLLightDevice.CAPABILITY_COLOR));
    }

    public static synchronized DeviceService getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceService();
        }
        return sInstance;
    }

    private synchronized void record(String event) {
        events.add(new Date(System.currentTimeMillis() + systemTimeOffset) + " " + event);
        Log.i(TAG, event);
    }

    public synchronized boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    // ---- device ----

    public void upgradeFirmware(String firmwarePath, ActionCallbackWrapper callback) {
        boolean readable = firmwarePath != null && new File(firmwarePath).canRead();
        synchronized (this) {
            upgradeFirmwareResult = readable ? RESULT_SUCCESS : RESULT_FAILED;
        }
        record("upgradeFirmware " + firmwarePath + (readable ? "" : " (not readable)"));
        if (readable) {
            callback.onSuccess();
        } else {
            callback.onFailure(ERROR_FAILED);
        }
    }

    public synchronized int getUpgradeFirmwareResult() {
        return upgradeFirmwareResult;
    }

    public void reboot() {
        synchronized (this) {
            reboots++;
        }
        record("reboot (" + reboots + ")");
    }

    public void resetFactory() {
        synchronized (this) {
            config.clear();
            pairedDevices.clear();
            installedPackages.clear();
        }
        record("resetFactory");
    }

    public void resetUserSetting() {
        synchronized (this) {
            pairedDevices.clear();
        }
        record("resetUserSetting");
    }

    public synchronized boolean isInteractive() {
        Boolean on = screenStates.get(0);
        return on == null || on;
    }

    public void setScreenState(int display, boolean on) {
        synchronized (this) {
            screenStates.put(display, on);
        }
        record("setScreenState display " + display + " " + (on ? "on" : "off"));
    }

    public synchronized int getSleepTimeout() {
        return sleepTimeout;
    }

    public void setSleepTimeout(int time) {
        synchronized (this) {
            sleepTimeout = time;
        }
        record("setSleepTimeout " + time);
    }

    public void enterKeyguard() {
        synchronized (this) {
            keyguardShown = true;
        }
        record("enterKeyguard");
    }

    public int setDisplayPowerMode(int mode, int display) {
        synchronized (this) {
            displayPowerModes.put(display, mode);
        }
        record("setDisplayPowerMode mode " + mode + " display " + display);
        return mode;
    }

    public void launchDeviceSettings() {
        record("launchDeviceSettings");
    }

    public void installApp(String sourceFile, ActionCallbackWrapper callback) {
        File apk = new File(sourceFile);
        if (!apk.isFile() || !apk.canRead()) {
            record("installApp " + sourceFile + " (not readable)");
            callback.onFailure(ERROR_FAILED);
            return;
        }
        synchronized (this) {
            installedPackages.add(apk.getAbsolutePath());
        }
        record("installApp " + sourceFile);
        callback.onSuccess();
    }

    public void exportSystemLog(String desPath, ActionCallbackWrapper callback) {
        List<String> lines;
        synchronized (this) {
            lines = new ArrayList<>(events);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(desPath), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            record("exportSystemLog " + desPath + " failed: " + e.getMessage());
            callback.onFailure(ERROR_FAILED);
            return;
        }
        record("exportSystemLog " + desPath);
        callback.onSuccess();
    }

    public boolean setSystemTime(long time) {
        synchronized (this) {
            systemTimeOffset = time - System.currentTimeMillis();
        }
        record("setSystemTime " + time);
        return true;
    }

    public boolean setTimezone(String timezoneId) {
        if (timezoneId == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(timezoneId)) {
            record("setTimezone " + timezoneId + " (unknown)");
            return false;
        }
        synchronized (this) {
            timezone = timezoneId;
        }
        record("setTimezone " + timezoneId);
        return true;
    }

    public List<String> getAvailableTimezoneIDs() {
        return new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
    }

    /** The one-minute load average per processor, from /proc/loadavg, at most 1. */
    public float getCPUUsagePercent() {
        try {
            String[] parts = readFirstLine("/proc/loadavg").trim().split("\\s+");
            float load = Float.parseFloat(parts[0]) / Runtime.getRuntime().availableProcessors();
            return Math.min(load, 1.0f);
        } catch (IOException | RuntimeException e) {
            return 0.0f;
        }
    }

    /** The used share of memory, from MemTotal and MemAvailable in /proc/meminfo. */
    public float getMemoryUsagePercent() {
        try {
            long total = -1;
            long available = -1;
            for (String line : Files.readAllLines(Paths.get("/proc/meminfo"), StandardCharsets.US_ASCII)) {
                if (line.startsWith("MemTotal:")) {
                    total = Long.parseLong(line.replaceAll("[^0-9]", ""));
                } else if (line.startsWith("MemAvailable:")) {
                    available = Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
            if (total <= 0 || available < 0) {
                return 0.0f;
            }
            return (float) (total - available) / total;
        } catch (IOException | RuntimeException e) {
            return 0.0f;
        }
    }

    /** The first thermal zone's temperature in degrees Celsius, or 0 where there is none. */
    public float getCPUTemperature() {
        try {
            return Integer.parseInt(readFirstLine("/sys/class/thermal/thermal_zone0/temp").trim()) / 1000.0f;
        } catch (IOException | RuntimeException e) {
            return 0.0f;
        }
    }

    private static String readFirstLine(String path) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.US_ASCII);
        if (lines.isEmpty()) {
            throw new IOException(path + " is empty");
        }
        return lines.get(0);
    }

    /** The address and MAC of the first network interface that is up and has an IPv4 address. */
    public YLDeviceInformation getDeviceInformation() {
        YLDeviceInformation information = new YLDeviceInformation();
        information.serialNumber = Build.SERIAL;
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        information.ip = address.getHostAddress();
                        information.macAddress = formatMac(networkInterface.getHardwareAddress());
                        return information;
                    }
                }
            }
        } catch (SocketException | RuntimeException e) {
            Log.w(TAG, "no network information", e);
        }
        return information;
    }

    private static String formatMac(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : mac) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    // ---- paired remote clients ----

    public synchronized int getPairingState() {
        return pairedDevices.isEmpty() ? 0 : 1;
    }

    /** Sends the message to every paired client; the number of clients it went to. */
    public int sendMessageToRemote(String message) {
        int clients;
        synchronized (this) {
            clients = pairedDevices.size();
        }
        record("sendMessageToRemote to " + clients + " clients: " + message);
        return clients;
    }

    public synchronized int getControllerCount() {
        return pairedDevices.size();
    }

    public synchronized List<YLPairedDevice> getPairedDevices() {
        return new ArrayList<>(pairedDevices);
    }

    public void pairWithRemoteDevice(boolean pair, String udid, ActionCallbackWrapper callback) {
        if (udid == null || udid.isEmpty()) {
            record((pair ? "pair" : "unpair") + " without udid");
            if (callback != null) {
                callback.onFailure(ERROR_FAILED);
            }
            return;
        }
        synchronized (this) {
            YLPairedDevice existing = null;
            for (YLPairedDevice device : pairedDevices) {
                if (device.getUdid().equals(udid)) {
                    existing = device;
                }
            }
            if (pair && existing == null) {
                pairedDevices.add(new YLPairedDevice(udid));
            } else if (!pair && existing != null) {
                pairedDevices.remove(existing);
            }
        }
        record((pair ? "pair " : "unpair ") + udid);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // ---- config ----

    /** Stores each entry; the result holds RESULT_SUCCESS under each key stored. */
    public Bundle setBundleConfig(Bundle bundle, int location, ConfigResultCallbackWrapper callback) {
        Bundle result = new Bundle();
        Bundle changed = new Bundle();
        synchronized (this) {
            for (String key : bundle.keySet()) {
                if (!config.containsKey(key) || !String.valueOf(config.get(key)).equals(String.valueOf(bundle.get(key)))) {
                    changed.putAll(only(bundle, key));
                }
                result.putInt(key, RESULT_SUCCESS);
            }
            config.putAll(bundle);
        }
        record("setBundleConfig " + bundle.keySet() + " at location " + location);
        if (!changed.isEmpty()) {
            SDKCallbackImpl.getInstance().dispatchConfigChanged(changed);
        }
        if (callback != null) {
            callback.onResult(result);
        }
        return result;
    }

    /** The stored entries of the given keys. */
    public Bundle getBundleConfig(List<?> keys, ConfigResultCallbackWrapper callback) {
        Bundle result = new Bundle();
        synchronized (this) {
            for (Object key : keys) {
                if (key != null && config.containsKey(key.toString())) {
                    result.putAll(only(config, key.toString()));
                }
            }
        }
        if (callback != null) {
            callback.onResult(result);
        }
        return result;
    }

    /** A copy of source holding only the entry under key. */
    static Bundle only(Bundle source, String key) {
        Bundle single = new Bundle(source);
        for (String other : source.keySet()) {
            if (!other.equals(key)) {
                single.remove(other);
            }
        }
        return single;
    }

    // ---- lights ----

    public synchronized List<YLLightDevice> getLightDevices() {
        return new ArrayList<>(lightDevices);
    }

    /** Sets a light: mode 0 off, else on in params.color where the light has colour. */
    public boolean light(YLLightDevice device, int mode, YLLightParams params) {
        if (device == null || !lightDevices.contains(device)) {
            record("light on an unknown device " + device);
            return false;
        }
        String colour = device.hasCapability(YLLightDevice.CAPABILITY_COLOR) && params != null ? " colour " + params.color : "";
        String state = "mode " + mode + (mode == 0 ? "" : colour);
        synchronized (this) {
            lightStates.put(device, state);
        }
        record("light " + device + " " + state);
        return true;
    }
}
