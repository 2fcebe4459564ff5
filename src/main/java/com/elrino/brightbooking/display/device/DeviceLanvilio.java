/*
 * Adapts the app's device interface to Lanvilio hardware through the vendor SDK singletons,
 * `YLDeviceManager` for system actions and `YLLightManager` for the LED. During initialisation one
 * queued step reads the SDK device information into a field. The serial number and connection
 * details are later taken from that field, or from DeviceBase when it is null. Reboot, app
 * install, settings navigation, LED and screen power each go straight to the SDK. Kiosk control is
 * reported as unavailable and does nothing.
 */
package com.elrino.brightbooking.display.device;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.ConnectionInformation;
import com.elrino.brightbooking.display.device.helper.DeviceBase;
import com.elrino.brightbooking.display.special.ShellCommandController;
import com.elrino.brightbooking.display.utils.Command;
import com.elrino.brightbooking.display.utils.DeviceNavigateTo;
import com.lanvilio.sdk.base.YLActionCallback;
import com.lanvilio.sdk.base.device.YLDeviceInformation;
import com.lanvilio.sdk.base.light.YLLightDevice;
import com.lanvilio.sdk.base.light.YLLightParams;
import com.lanvilio.sdk.device.YLDeviceManager;
import com.lanvilio.sdk.light.YLLightManager;

/**
 * Lanvilio devices controlled through the Lanvilio SDK managers. Serial number and connection
 * details fall back to DeviceBase when SDK device information is missing.
 */
public class DeviceLanvilio extends DeviceBase {
    /**
     * Filled only by the init step; stays null if that step has not run or the SDK returned no
     * manager, and then every getter falls back to DeviceBase.
     */
    private YLDeviceInformation deviceInformation = null;

    public DeviceLanvilio(Context context) {
        super(context);

        // The density command goes to a separate controller created just for this constructor, so
        // it does not share the queue of the controller other devices receive.
        ShellCommandController sccLanvilio = new ShellCommandController();
        sccLanvilio.addToQueue("wm density 240");
    }

    @Override
    public void init(Command deviceConfiguredCommand){
        // The step is added before `super.init` so it is already in `initRunnables` when the base
        // class starts working through them.
        initRunnables.add(new Runnable() {
            @Override
            public void run() {
                YLDeviceManager manager = YLDeviceManager.getInstance();
                if (manager != null) {
                    deviceInformation = manager.getDeviceInformation();
                }
                // `initRunNext` runs whether or not a manager was found, so the next init step is
                // reached on both paths.
                initRunNext();
            }
        });
        super.init(deviceConfiguredCommand);
    }

    @Override
    public void navigateTo(Activity activity, DeviceNavigateTo destination) {
        switch (destination)
        {
            case Settings:
            case SettingsDateTime:
            case SettingsBluetooth:
            case Exit:
                YLDeviceManager manager = YLDeviceManager.getInstance();
                if (manager != null) {
                    manager.launchDeviceSettings();
                }
                break;
            default:
                super.navigateTo(activity, destination);
        }
    }

    @Override
    public String getSerialNumber() {
        if (deviceInformation != null) {
            return deviceInformation.serialNumber;
        }

        return super.getSerialNumber();
    }

    @Override
    public String getDisplayName() {
        return "Lanvilio";
    }

    @Override
    public ConnectionInformation getConnectionInformation() {
        // Starts from the base values and replaces only the address and MAC with the SDK's IP and
        // MAC address when device information was loaded.
        ConnectionInformation connectionInformation = super.getConnectionInformation();

        if (deviceInformation != null) {
            connectionInformation.setAddress(deviceInformation.ip);
            connectionInformation.setMac(deviceInformation.macAddress);
        }

        return connectionInformation;
    }

    @Override
    public boolean rebootPossible() {
        return true;
    }

    @Override
    public void reboot() {
        YLDeviceManager.getInstance().reboot();
    }

    @Override
    public boolean applicationUpdatePossible() {
        return true;
    }

    @Override
    public void applicationUpdate(String path) {
        // The install runs through the SDK callback, so this method returns before it finishes;
        // success or the failure code is only written to the log.
        YLDeviceManager.getInstance().installApp(path, new YLActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                Log.d("brightbooking-context", "Successfully installed app");
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                Log.d("brightbooking-context", "Failed to install app with reason " + errorCode);
            }
        });
    }

    @Override
    public boolean ledControlPossible() {
        // Three checks must all pass: a light manager exists, it reports the `light.control`
        // capability, and the first light device reports capability 1.
        YLLightManager lightManager = YLLightManager.getInstance();
        if (lightManager == null) {
            return false;
        }
        if (!lightManager.hasCapability("light.control")) {
            return false;
        }
        YLLightDevice lightDevice = (YLLightDevice) lightManager.getLightDevices().get(0);
        return lightDevice != null && lightDevice.hasCapability(1);
    }

    @Override
    public void ledControl(LedMode mode) {
        YLLightManager lightManager = YLLightManager.getInstance();
        YLLightDevice lightDevice = (YLLightDevice) lightManager.getLightDevices().get(0);
        YLLightParams params = new YLLightParams();
        // Off returns early with empty params, so no colour is set for it.
        if (mode == LedMode.Off) {
            // light mode 0: off
            lightManager.light(lightDevice, 0, params);
            return;
        }
        // A mode not listed here leaves `params.color` at its default, and the light is still
        // switched on.
        switch (mode) {
            case Green:
                params.color = 1;
                break;
            case Red:
                params.color = 2;
                break;
            case Orange:
                params.color = 3;
                break;
        }
        // light mode 1: on
        lightManager.light(lightDevice, 1, params);
    }

    @Override
    public ScreenControlMode screenControlPossible() {
        YLDeviceManager manager = YLDeviceManager.getInstance();
        if (manager == null) {
            return ScreenControlMode.NotSupported;
        }
        // Supported only when the device manager exists and reports the display power mode
        // capability.
        return manager.hasCapability("device.display_power_mode") ? ScreenControlMode.Supported : ScreenControlMode.NotSupported;
    }

    @Override
    public void screenControl(ScreenMode mode) {
        YLDeviceManager manager = YLDeviceManager.getInstance();
        // Only On and Off send a command; any other mode does nothing.
        switch (mode) {
            case On:
                manager.setDisplayPowerMode(0, 2);
                break;
            case Off:
                manager.setDisplayPowerMode(0, 0);
                break;
        }
    }

    @Override
    public boolean kioskControlPossible() {
        // The SDK path offers no kiosk control here, so `kioskControl` below is intentionally
        // empty.
        return false;
    }

    @Override
    public void kioskControl(KioskMode mode) {

    }
}
