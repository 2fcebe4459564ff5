package com.lanvilio.sdk.device;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.lanvilio.sdk.base.ActionCallbackWrapper;
import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.YLActionCallback;
import com.lanvilio.sdk.base.device.YLDeviceInformation;
import com.lanvilio.sdk.base.device.YLPairedDevice;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Top-level Device Manager
 */
public class YLDeviceManager extends BaseManager {
    private static YLDeviceManager sInstance = null;

    /**
     * Broadcast: Listening for the status of pairing changes needs to be registered.
     */
    public static final String ACTION_DEVICE_PAIRING_STATE_CHANGED = "com.lanvilio.sdk.intent.action.DEVICE_PAIRING_STATE_CHANGED";

    private static final String SDCARD_APK_PATH = Environment.getExternalStorageDirectory() + "/Download/.tmp/";
    private static final String TMP_APK_PATH = "/tmp/LanvilioSDK/";

    private static final int EXECUTE_FAILED = 0;
    private static final int EXECUTE_SUCCESS = 1;

    private YLDeviceManager() {

    }

    public static synchronized YLDeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLDeviceManager();
        }
        return sInstance;
    }

    /**
     * Upgrade firmware, make sure you have System app permissions.
     *
     * @param firmwarePath Source file of firmware installation package.
     * @param callback     see {@link YLActionCallback#onFailure(int)}
     * @see YLDeviceErrorCode
     */
    public void upgradeFirmware(String firmwarePath, YLActionCallback callback) {
        ActionCallbackWrapper wrapper = new ActionCallbackWrapper(callback);
        try {
            getService().upgradeFirmware(firmwarePath, wrapper);
        } catch (Exception e) {
            e.printStackTrace();
            wrapper.onFailure(1);
        }
    }

    /**
     * Get firmware upgrade results.
     *
     * @return Return upgrade SUCCESS, FAILED, ONGOING status. Please see {@link YLDeviceUpgradeStatus}.
     */
    @YLDeviceUpgradeStatus
    public int getUpgradeFirmwareResult() {
        try {
            return getService().getUpgradeFirmwareResult();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return EXECUTE_FAILED;
    }

    /**
     * Does the device have the capability.
     *
     * @param capability Name of the capability.
     * @return True if the device has the capability, false otherwise.
     */
    public boolean hasCapability(String capability) {
        try {
            return getService().hasCapability(capability);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reboot devices, make sure you have System app permissions.
     */
    public void reboot() {
        try {
            getService().reboot();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recovery Factory Mode.
     */
    public void resetFactory() {
        try {
            getService().resetFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reset user  config. Contains:
     * <br> 1.Reset Network Setting.
     * <br> 2.Reset Bluetooth.
     */
    public void resetUserSettings() {
        try {
            getService().resetUserSetting();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Is the Screen on or off.
     *
     * @return True if the device is in interactive or high power state false otherwise.
     */
    public boolean isInteractive() {
        try {
            return getService().isInteractive();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Force Full screen bright state, makesure you set goToSleep.
     *
     * @see YLDeviceManager#goToSleep()
     */
    public void wakeUp() {
        try {
            getService().setScreenState(0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Force close screen light, makesure you set restore.
     *
     * @see YLDeviceManager#wakeUp()
     */
    public void goToSleep() {
        try {
            getService().setScreenState(0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the sleep time of the screen.
     *
     * @return Sleep time, millisecond value.
     */
    public int getSleepTimeout() {
        try {
            return getService().getSleepTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Sets the sleep time of the screen.
     *
     * @param time Sleep time, millisecond value.
     */
    public void setSleepTimeout(int time) {
        if (time < 0) {
            throw new IllegalArgumentException("Not allow time < 0");
        }

        try {
            getService().setSleepTimeout(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the current pairing information.
     *
     * @return Returns the current pairing information. see {@link YLDevicePairingState}.
     */
    @YLDevicePairingState
    public int getPairingState() {
        try {
            return getService().getPairingState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Send messages to paired  remote clients.
     */
    public boolean sendMessageToRemote(String message) {
        try {
            return getService().sendMessageToRemote(message) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clients paired to the device.
     *
     * @return accessory count.
     */
    public int getControllerCount() {
        try {
            return getService().getControllerCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Register the RemoteMessageCallback.
     * the callback will be called on non-UI threads.
     * @param listener remote message listener.
     * @param handler {@link Handler}
     * @see YLDeviceManager#unregisterRemoteMessageCallback(RemoteMessageCallback)
     */
    public void registerRemoteMessageCallback(RemoteMessageCallback listener, Handler handler) {
        SDKCallbackImpl.getInstance().registerSDKCallback(listener, new SDKUtil.HandlerExecutor(handler));
    }

    /**
     * Unregister the RemoteMessageCallback.
     *
     * @param listener remote message listener.
     */
    public void unregisterRemoteMessageCallback(RemoteMessageCallback listener) {
        SDKCallbackImpl.getInstance().unregisterSDKCallback(listener);
    }

    /**
     * Export system logs to path(make sure you have System app permissions).
     *
     * @param desPath  path.
     * @param callback see {@link YLActionCallback#onFailure(int)}.
     * @see YLDeviceErrorCode
     */
    public void exportSystemLog(String desPath, YLActionCallback callback) {
        ActionCallbackWrapper wrapper = new ActionCallbackWrapper(callback);
        try {
            getService().exportSystemLog(desPath, wrapper);
        } catch (Exception e) {
            e.printStackTrace();
            wrapper.onFailure(1);
        }
    }

    /**
     * Launch to system settings.
     */
    public void launchDeviceSettings() {
        try {
            getService().launchDeviceSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Install the app, make sure you have system permissions.
     *
     * @param sourceFile apk filepath of the app.
     * @param callback   see {@link YLActionCallback#onFailure(int)}.
     * @see YLDeviceErrorCode
     */
    public void installApp(String sourceFile, YLActionCallback callback) {
        final ActionCallbackWrapper wrapper = new ActionCallbackWrapper(callback);
        if (getService() == null || !isApkFile(sourceFile)) {
            wrapper.onFailure(1);
            return;
        }

        if (isPrivateFile(sourceFile)) {
            final String path = sourceFile;
            // App-private files are copied to a shared location before installing
            new Thread() {
                @Override
                public void run() {
                    String targetApkFileName = "installApp-" + System.currentTimeMillis() + ".apk";
                    File targetApkFile;

                    //check sdcard dir
                    if (isAvailableDir(SDCARD_APK_PATH)) {
                        targetApkFile = new File(SDCARD_APK_PATH, targetApkFileName);
                    } else {
                        //check tmp dir
                        if (isAvailableDir(TMP_APK_PATH)) {
                            targetApkFile = new File(TMP_APK_PATH, targetApkFileName);
                        } else {
                            wrapper.onFailure(1);
                            return;
                        }
                    }


                    File sourceApkFile = new File(path);
                    Log.d("BaseManager", "installApp: source:" + sourceApkFile.exists() + " r:" + sourceApkFile.canRead() + " w:" + sourceApkFile.canWrite());
                    try (FileChannel inputChannel = new FileInputStream(sourceApkFile).getChannel();
                         FileChannel outputChannel = new FileOutputStream(targetApkFile).getChannel()) {
                        outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
                    } catch (IOException e) {
                        e.printStackTrace();
                        wrapper.onFailure(1);
                        return;
                    }
                    try {
                        getService().installApp(targetApkFile.getPath(), wrapper);
                    } catch (Exception e) {
                        e.printStackTrace();
                        wrapper.onFailure(1);
                    }
                }
            }.start();
        } else {
            try {
                getService().installApp(sourceFile, wrapper);
            } catch (Exception e) {
                e.printStackTrace();
                wrapper.onFailure(1);
            }
        }
    }

    /**
     * Setting system time.
     *
     * @param time Recent 1970, in milliseconds.
     * @return The execution state of time.
     */
    public boolean setSystemTime(long time) {
        try {
            return getService().setSystemTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Setting system Timezone.
     *
     * @param timezoneId see {@link YLDeviceManager#getAvailableTimezoneIDs()}.
     * @return The execution state of timezone.
     */
    public boolean setTimezone(String timezoneId) {
        try {
            return getService().setTimezone(timezoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Gets all the TimezoneIDs available.
     *
     * @return List of Timezonesids.
     */
    public List<String> getAvailableTimezoneIDs() {
        try {
            return getService().getAvailableTimezoneIDs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Gets the CPU usage of the current system.
     *
     * @return CPU percent,float between 0.0f and 1.0f
     */
    public float getCPUUsagePercent() {
        try {
            return getService().getCPUUsagePercent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0.000F;
    }

    /**
     * Gets the memory usage of the current system.
     *
     * @return Memory usage percent.
     */
    public float getMemoryUsagePercent() {
        try {
            return getService().getMemoryUsagePercent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0.000F;
    }

    /**
     * Gets the current CPU temperature.
     *
     * @return CPU temperature.
     */
    public float getCPUTemperature() {
        try {
            return getService().getCPUTemperature();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.000F;
    }


    /**
     * Gets the list of devices that are currently paired.
     *
     * @return see {@link YLPairedDevice}.
     */
    public List<YLPairedDevice> getPairedDevices() {
        try {
            return getService().getPairedDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Paired with the specified remote device.
     *
     * @param udid     remote device udid.
     * @param callback return null for onSuccess,  value definition {@link YLActionCallback#onFailure(int)}.
     * @see YLDeviceErrorCode
     */
    public void pairWithRemoteDevice(String udid, YLActionCallback callback) {
        ActionCallbackWrapper wrapper = new ActionCallbackWrapper(callback);
        try {
            getService().pairWithRemoteDevice(true, udid, wrapper);
        } catch (Exception e) {
            e.printStackTrace();
            wrapper.onFailure(1);
        }
    }

    /**
     * Unpaired with a specific client, deleting the client's paired information.
     *
     * @param udid remote device udid.
     */
    public void unpairFromRemoteDevice(String udid) {
        try {
            getService().pairWithRemoteDevice(false, udid, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isApkFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        return filePath.endsWith(".apk") || filePath.endsWith(".APK");
    }

    private boolean isPrivateFile(String filePath) {
        return !TextUtils.isEmpty(filePath) && !URLUtil.isNetworkUrl(filePath)
                && (filePath.startsWith("/data/user/") || filePath.startsWith("/data/data/"));
    }

    private boolean isAvailableDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }

        File file = new File(dirPath);
        if (file.exists() && file.canWrite()) {
            return true;
        }

        if (!file.exists()) {
            return file.mkdir();
        }

        return false;
    }

    /**
     * Get the devices information.
     *
     * @return see {@link YLDeviceInformation}.
     */
    public YLDeviceInformation getDeviceInformation() {
        try {
            return getService().getDeviceInformation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Enterkeyguard.
     */
    public void enterKeyguard() {
        try {
            getService().enterKeyguard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setdisplaypowermode.
     * @param mode Device power management mode.
     * @param display Display to configure.
     */
    public @YLDisplayPowerMode
    int setDisplayPowerMode(@YLDisplayPowerMode int mode, @YLDisplayId int display) {
        try {
            return getService().setDisplayPowerMode(mode, display);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Client message callback.
     */
    public static abstract class RemoteMessageCallback {
        public void handleMessage(String message) {
        }
    }


}
